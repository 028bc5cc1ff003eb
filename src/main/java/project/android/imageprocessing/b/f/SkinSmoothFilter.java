/*
 * Smooths the image by averaging each pixel with four neighbours two texels away (left, right,
 * above, below). It mixes that average into the original colour by a level, and alpha stays the
 * pixel's own. setSkinLevel stores the level, initShaderHandles locates its uniform, and
 * passShaderValues sends it on every draw.
 */
package project.android.imageprocessing.b.f;

import android.opengl.GLES20;

import project.android.imageprocessing.b.TexelSamplingFilter;

/** Skin smoothing: blends each pixel with its neighbourhood average by the level set with setSkinLevel(level). */
public class SkinSmoothFilter extends TexelSamplingFilter {
    /**
     * Not clamped on the Java side. It starts at 0, so a new filter passes the image through
     * unchanged until a level is set.
     */
    private float level;
    private int levelHandle;

    public void setSkinLevel(float level) {
        this.level = level;
    }

    public float getSkinLevel() {
        return level;
    }

    @Override
    protected String getFragmentShader() {
        // The shader clamps the level to 0..1. A level of 0 leaves the pixel as it is, and 1 gives
        // the plain five-sample mean. A level of 0.4 gives 60 percent original and 40 percent
        // average. Values outside the range act as 0 or 1.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float u_TexelWidth;\n"
                + "uniform float u_TexelHeight;\n"
                + "uniform float u_Level;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec2 t = " + VARYING_TEXCOORD + ";\n"
                + "  vec2 dx = vec2(u_TexelWidth * 2.0, 0.0);\n"
                + "  vec2 dy = vec2(0.0, u_TexelHeight * 2.0);\n"
                + "  vec4 c = texture2D(" + UNIFORM_TEXTURE0 + ", t);\n"
                + "  vec4 avg = (texture2D(" + UNIFORM_TEXTURE0 + ", t + dx) + texture2D(" + UNIFORM_TEXTURE0 + ", t - dx)\n"
                + "      + texture2D(" + UNIFORM_TEXTURE0 + ", t + dy) + texture2D(" + UNIFORM_TEXTURE0 + ", t - dy) + c) / 5.0;\n"
                + "  gl_FragColor = vec4(mix(c.rgb, avg.rgb, clamp(u_Level, 0.0, 1.0)), c.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        levelHandle = GLES20.glGetUniformLocation(programHandle, "u_Level");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(levelHandle, level);
    }
}
