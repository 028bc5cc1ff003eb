/*
 * Filter that samples the texture set through setTextureId rather than its input. While capturing,
 * onDrawFrame skips drawing and passes its existing glFrameBuffer texture to each target with
 * newData false. startCapture and stopCapture toggle that mode.
 */
package com.talvetra.moment.render;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.renderer.TextureInput;

public class FrameCaptureRenderer extends BasicFilter {

    private int textureId = 0;

    private boolean capturing = false;

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    protected void passShaderValues() {
        // The base binds its own input first, so rebinding unit 0 afterwards makes the shader
        // sample textureId.
        super.passShaderValues();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
    }

    @Override
    public void onDrawFrame() {
        if (!capturing) {
            // Marking the filter dirty forces the base to redraw on every call.
            markAsDirty();
            super.onDrawFrame();
        } else {
            // While capturing, hand the existing frame buffer on without redrawing
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getWidth(), getHeight());

            synchronized (listLock) {
                for (TextureInput target : targets) {
                    // Skips null targets, and skips every target while no frame buffer exists.
                    if (target != null && glFrameBuffer != null) {
                        target.newTextureReady(glFrameBuffer.getTexture()[0], this, false);
                    }
                }
            }
        }
    }

    public void startCapture() {
        this.capturing = true;
    }

    public void stopCapture() {
        this.capturing = false;
    }
}
