/*
 * Sharpens by unsharp masking. The shader averages the four direct neighbours, subtracts that
 * average from the pixel, and adds the difference back times the sharpen scale. The scale and the
 * size of one texel are sent as uniforms on each draw.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

/** Sharpening: the pixel minus its neighbours' blur, by the sharpen scale. */
public class FaceSharpenFilter extends FaceDetectFilter {
    private float sharpenScale;
    private int scaleHandle;
    private int texelHandle;

    public void setSharpenScale(float scale) {
        sharpenScale = scale;
    }

    @Override
    protected String getFragmentShader() {
        // Example: a pixel of 0.6 whose neighbours average 0.5 gives 0.6 + 0.1 * 2 = 0.8 at scale
        // 2. At scale 0 the output equals the input.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float u_Scale;\n"
                + "uniform vec2 u_Texel;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec2 t = " + VARYING_TEXCOORD + ";\n"
                + "  vec4 c = texture2D(" + UNIFORM_TEXTURE0 + ", t);\n"
                + "  vec4 n = (texture2D(" + UNIFORM_TEXTURE0 + ", t + vec2(u_Texel.x, 0.0)) + texture2D(" + UNIFORM_TEXTURE0 + ", t - vec2(u_Texel.x, 0.0))\n"
                + "      + texture2D(" + UNIFORM_TEXTURE0 + ", t + vec2(0.0, u_Texel.y)) + texture2D(" + UNIFORM_TEXTURE0 + ", t - vec2(0.0, u_Texel.y))) / 4.0;\n"
                + "  gl_FragColor = vec4(c.rgb + (c.rgb - n.rgb) * u_Scale, c.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Both handles are looked up in the linked program for passShaderValues to use.
        scaleHandle = GLES20.glGetUniformLocation(programHandle, "u_Scale");
        texelHandle = GLES20.glGetUniformLocation(programHandle, "u_Texel");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(scaleHandle, sharpenScale);
        // One texel is 1/width by 1/height of the output. A zero size sends 0, so every sample
        // reads the centre pixel and the result is unsharpened rather than a division by zero.
        GLES20.glUniform2f(texelHandle, getWidth() == 0 ? 0 : 1f / getWidth(), getHeight() == 0 ? 0 : 1f / getHeight());
    }
}
