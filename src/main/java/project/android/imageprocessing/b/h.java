package project.android.imageprocessing.b;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * A filter that samples neighbours: c and d are the step between samples in texture coordinates
 * (one texel by default), passed as u_TexelWidth and u_TexelHeight.
 */
public class h extends BasicFilter {
    protected float c;
    protected float d;
    private int texelWidthHandle;
    private int texelHeightHandle;

    @Override
    protected void handleSizeChange() {
        super.handleSizeChange();
        c = getWidth() == 0 ? 0 : 1.0f / getWidth();
        d = getHeight() == 0 ? 0 : 1.0f / getHeight();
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
        GLES20.glUniform1f(texelWidthHandle, c);
        GLES20.glUniform1f(texelHeightHandle, d);
    }
}
