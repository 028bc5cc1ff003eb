/*
 * Smooths skin by averaging samples along a cross around each pixel and mixing that average in by
 * the level. The reach comes from the skin type, and both it and the whitening choice are fixed at
 * construction and written into the shader text. Level and texel size are uniforms sent on each
 * draw, so setSkinLevel takes effect without rebuilding the program.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

/** Skin smoothing of the face area; the level (0..1) mixes the smoothed colour in. */
public class SkinChooseFilter extends FaceDetectFilter {
    /**
     * Gives a reach of 8 / 2 = 4 texels in each direction: 1 + 4 * 4 = 17 samples averaged with
     * equal weight.
     */
    public static final int SKIN_TYPE_SMOOTH_8_0 = 8;

    private final boolean whiten;
    /**
     * Sent to the shader as is. The shader clamps it to 0..1 for the blur mix, but whitening uses
     * it unclamped, as 10% of the level.
     */
    private float skinLevel;
    private final int skinType;
    private int levelHandle;
    private int texelHandle;

    /**
     * whiten and skinType shape the shader source, so only skinLevel can change afterwards.
     */
    public SkinChooseFilter(boolean whiten, float skinLevel, int skinType) {
        this.whiten = whiten;
        this.skinLevel = skinLevel;
        this.skinType = skinType;
    }

    public void setSkinLevel(float skinLevel) {
        this.skinLevel = skinLevel;
    }

    public float getSkinLevel() {
        return skinLevel;
    }

    @Override
    protected String getFragmentShader() {
        // Reach is max(1, skinType / 2), so types 0 to 3 still sample one texel in each of the
        // four directions.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float u_Level;\n"
                + "uniform vec2 u_Texel;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec2 t = " + VARYING_TEXCOORD + ";\n"
                + "  vec4 c = texture2D(" + UNIFORM_TEXTURE0 + ", t);\n"
                + "  vec4 sum = c;\n"
                + "  for (int i = 1; i <= " + Math.max(1, skinType / 2) + "; i++) {\n"
                + "    float f = float(i);\n"
                + "    sum += texture2D(" + UNIFORM_TEXTURE0 + ", t + vec2(u_Texel.x * f, 0.0));\n"
                + "    sum += texture2D(" + UNIFORM_TEXTURE0 + ", t - vec2(u_Texel.x * f, 0.0));\n"
                + "    sum += texture2D(" + UNIFORM_TEXTURE0 + ", t + vec2(0.0, u_Texel.y * f));\n"
                + "    sum += texture2D(" + UNIFORM_TEXTURE0 + ", t - vec2(0.0, u_Texel.y * f));\n"
                + "  }\n"
                + "  vec4 avg = sum / (1.0 + 4.0 * float(" + Math.max(1, skinType / 2) + "));\n"
                + "  vec3 color = mix(c.rgb, avg.rgb, clamp(u_Level, 0.0, 1.0));\n"
                + (whiten ? "  color = mix(color, vec3(1.0), 0.1 * u_Level);\n" : "")
                + "  gl_FragColor = vec4(color, c.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        levelHandle = GLES20.glGetUniformLocation(programHandle, "u_Level");
        texelHandle = GLES20.glGetUniformLocation(programHandle, "u_Texel");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(levelHandle, skinLevel);
        // A zero width or height sends 0 offsets, so every sample reads the centre pixel and the
        // blur has no effect.
        GLES20.glUniform2f(texelHandle, getWidth() == 0 ? 0 : 1f / getWidth(), getHeight() == 0 ? 0 : 1f / getHeight());
    }
}
