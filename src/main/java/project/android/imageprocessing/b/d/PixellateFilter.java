/*
 * Pixellates the input: the fragment shader snaps each texture coordinate to the centre of its
 * block and samples the texture there, so every pixel in a block takes one colour. The block size
 * comes from two uniforms. initShaderHandles locates them once, and passShaderValues writes them
 * on every draw from the fields that the constructor and the setter keep.
 */
package project.android.imageprocessing.b.d;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/** Pixellate: blocks fractionalWidth of the width wide, aspectRatio (height over width) tall. */
public class PixellateFilter extends BasicFilter {
    private float fractionalWidth;
    private float aspectRatio;
    private int widthHandle;
    private int aspectHandle;

    public PixellateFilter(float fractionalWidth, float aspectRatio) {
        this.fractionalWidth = fractionalWidth;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Only stores the value; the new width reaches the shader on the next passShaderValues.
     */
    public void setFractionalWidth(float fractionalWidth) {
        this.fractionalWidth = fractionalWidth;
    }

    @Override
    protected String getFragmentShader() {
        // Block height is the width divided by the ratio. With width 0.05 and ratio 0.5, a block
        // spans 0.05 by 0.1 in texture units. A coordinate of 0.12 across falls in block
        // floor(0.12 / 0.05) = 2 and samples at 0.05 * 2 + 0.025 = 0.125.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform float u_FractionalWidth;\n"
                + "uniform float u_AspectRatio;\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  vec2 size = vec2(u_FractionalWidth, u_FractionalWidth / u_AspectRatio);\n"
                + "  vec2 p = size * floor(" + VARYING_TEXCOORD + " / size) + 0.5 * size;\n"
                + "  gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", p);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        widthHandle = GLES20.glGetUniformLocation(programHandle, "u_FractionalWidth");
        aspectHandle = GLES20.glGetUniformLocation(programHandle, "u_AspectRatio");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(widthHandle, fractionalWidth);
        // A ratio of 0 is sent as 1, so the shader's division never sees zero and the blocks come
        // out square in texture units.
        GLES20.glUniform1f(aspectHandle, aspectRatio == 0 ? 1 : aspectRatio);
    }
}
