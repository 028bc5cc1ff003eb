/*
 * Blends the second input over the first. Each colour channel moves from the base towards the
 * overlay by the overlay's alpha times mix, and the output keeps the base's alpha. Example: mix
 * 0.5 with an opaque overlay gives the halfway colour, while a transparent overlay leaves the base
 * unchanged. The constructor fixes the input count at two.
 */
package project.android.imageprocessing.b.a;

import android.opengl.GLES20;

import project.android.imageprocessing.b.MultiInputFilter;

/** Two inputs mixed: the second over the first by mix times its alpha. */
public class AlphaBlendFilter extends MultiInputFilter {
    private float mix;
    private int mixHandle;

    public AlphaBlendFilter(float mix) {
        super(2);
        this.mix = mix;
    }

    /**
     * Takes effect when the next draw sends u_Mix.
     */
    public void setMix(float mix) {
        this.mix = mix;
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform sampler2D " + UNIFORM_TEXTUREBASE + "1;\n"
                + "uniform float u_Mix;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec4 base = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "  vec4 over = texture2D(" + UNIFORM_TEXTUREBASE + "1, " + VARYING_TEXCOORD + ");\n"
                + "  gl_FragColor = vec4(mix(base.rgb, over.rgb, over.a * u_Mix), base.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mixHandle = GLES20.glGetUniformLocation(programHandle, "u_Mix");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(mixHandle, mix);
    }
}
