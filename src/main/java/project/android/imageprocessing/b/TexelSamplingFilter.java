package project.android.imageprocessing.b;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * A filter that samples neighbours: texelWidth and texelHeight are the step between samples in texture
 * coordinates (one texel by default), passed as u_TexelWidth and u_TexelHeight.
 */
public class TexelSamplingFilter extends BasicFilter {
    protected float texelWidth;
    protected float texelHeight;
    private int texelWidthHandle;
    private int texelHeightHandle;

    @Override
    protected void handleSizeChange() {
        super.handleSizeChange();
        texelWidth = getWidth() == 0 ? 0 : 1.0f / getWidth();
        texelHeight = getHeight() == 0 ? 0 : 1.0f / getHeight();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        texelWidthHandle = GLES20.glGetUniformLocation(programHandle, "u_TexelWidth");
        texelHeightHandle = GLES20.glGetUniformLocation(programHandle, "u_TexelHeight");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(texelWidthHandle, texelWidth);
        GLES20.glUniform1f(texelHeightHandle, texelHeight);
    }
}
