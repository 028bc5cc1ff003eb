/*
 * Render target that draws an external OES texture, chosen by id through setTextureId. The vertex
 * shader transforms each texture coordinate by a 4x4 matrix. passShaderValues binds the texture to
 * unit 0 and uploads the matrix once one has been set, caching the uniform location on first use.
 * onDrawFrame marks the target dirty before delegating, and drawSub sets the viewport, clears, and
 * draws a four-vertex strip.
 */
package com.talvetra.moment.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import project.android.imageprocessing.GLFrameBuffer;
import project.android.imageprocessing.input.RenderTarget;

public class MatrixTextureFilter extends RenderTarget {
    private static final String MATRIX_UNIFORM = "u_Matrix";

    private int inputTextureId = 10;
    private GLFrameBuffer outputFilter = null;
    private float[] matrix = null;
    /**
     * A value of -1 means the location has not been looked up yet; after the first upload it is
     * set once and reused.
     */
    private int matrixLocation = -1;
    protected PixelCallback listener = null;

    public MatrixTextureFilter() {
        useNewViewPort = true;
    }

    @Override
    protected String getVertexShader() {
        // Each coordinate is extended to (s, t, 1, 1) before the multiply, so the matrix's third
        // and fourth columns both add to the result. Only xy is passed on.
        return "attribute vec4 position;\n" +
                "uniform mat4 u_Matrix;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "   vec4 texPos = u_Matrix * vec4(inputTextureCoordinate, 1, 1);\n" +
                "   textureCoordinate = texPos.xy;\n" +
                "   gl_Position = position;\n" +
                "}\n";
    }


    @Override
    protected String getFragmentShader() {
        // samplerExternalOES needs the GL_OES_EGL_image_external extension, so the input is bound
        // to the external target rather than GL_TEXTURE_2D.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main(){\n" +
                "   gl_FragColor = texture2D(inputImageTexture0,textureCoordinate);\n" +
                "}\n";
    }

    public void setListener(PixelCallback listener) {
        this.listener = listener;
    }

    public void release() {
    }

    public void reset() {
        reInitialize();
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTextureId);
        // With no matrix set, the uniform is left untouched.
        if (matrix != null) {
            if (matrixLocation < 0) {
                matrixLocation = GLES20.glGetUniformLocation(programHandle, MATRIX_UNIFORM);
            }
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);

        }
    }

    public void setRotation(int rotation) {
        // Resetting first makes the rotation absolute rather than cumulative. Integer division
        // turns 270 into three quarter turns and drops any remainder, so 100 becomes one.
        curRotation = 0;
        rotateClockwise90Degrees(rotation / 90);
    }

    @Override
    public void onDrawFrame() {
        markAsDirty();
        super.onDrawFrame();
    }

    public void setTextureId(int inTextureID) {
        this.inputTextureId = inTextureID;
    }

    public void setMatrix(float[] matrix) {
        // Cloned so later writes to the caller's array do not change the uploaded matrix. A null
        // argument throws.
        this.matrix = matrix.clone();
    }

    @Override
    public void drawSub() {
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());

        GLES20.glUseProgram(programHandle);

        passShaderValues();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public interface PixelCallback {
        void onPixels(byte[] pixels, int width, int height);
    }
}
