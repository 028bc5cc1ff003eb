/*
 * Renders an incoming texture into an offscreen framebuffer with a viewport scaled by zoomScale,
 * then can draw that texture to the default framebuffer. newTextureReady stores the texture, size,
 * swapped frame dimensions and aspect ratio, then draws and unlocks the source. drawFrame creates
 * the offscreen buffer on first use and renders into it. presentOffscreen, called afterwards,
 * draws the buffer's texture at the renderer's own size.
 */
package com.talvetra.moment.render;

import android.opengl.GLES20;

import com.talvetra.moment.util.LogUtil;

import java.nio.FloatBuffer;

import project.android.imageprocessing.GLFrameBuffer;
import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.renderer.TextureInput;

public class ZoomRenderer extends GLRenderer implements TextureInput {
    private float zoomScale = 1.0f;

    private float frameWidth;

    private float frameHeight;

    /**
     * Overwritten by each newTextureReady: height/width for even rotation and width/height for
     * odd. A value from setAspectRatio holds only until the next texture.
     */
    private float aspectRatio;

    private FloatBuffer texCoordBuffer = null;

    /**
     * Created once by ensureOffscreenBuffer at the first non-zero size and not resized afterwards.
     */
    protected GLFrameBuffer offscreenBuffer = null;


    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public int getTextureId() {
        return texture_in;
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float inputScale) {
        aspectRatio = inputScale;
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
        texture_in = texture;
        this.setWidth(source.getWidth());
        this.setHeight(source.getHeight());
        if (curRotation % 2 == 1) {
            frameWidth = source.getHeight();
            frameHeight = source.getWidth();
            aspectRatio = (float) source.getWidth() / (float) source.getHeight();
        } else {
            frameWidth = source.getWidth();
            frameHeight = source.getHeight();
            aspectRatio = (float) source.getHeight() / (float) source.getWidth();
        }


        onDrawFrame();

        source.unlockRenderBuffer();
    }

    private void ensureOffscreenBuffer() {
        // Skipped while either dimension is zero, so drawFrame draws nothing before a sized
        // texture arrives. The status check reads whatever framebuffer is bound after create and
        // only logs a failure; the buffer is kept either way.
        if (offscreenBuffer == null && getWidth() != 0 && getHeight() != 0) {
            offscreenBuffer = new GLFrameBuffer(getWidth(), getHeight());
            offscreenBuffer.create(getWidth(), getHeight());
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                LogUtil.log("GLTextureOutputRenderer", ": Failed to set up render buffer with status " + status
                        + " and error " + GLES20.glGetError());
            }
        }
    }

    @Override
    protected void drawFrame() {
        if (texture_in != 0) {
            ensureOffscreenBuffer();
            if (offscreenBuffer != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, offscreenBuffer.getFrameBuffer()[0]);
                // The viewport grows from the origin while the buffer keeps its size. A zoomScale
                // above 1 therefore enlarges the image and clips whatever passes the buffer's
                // edges; for example, 1.25 on 1280x720 gives a 1600x900 viewport.
                GLES20.glViewport(0, 0, (int) (zoomScale * getWidth()), (int) (zoomScale * getHeight()));
                GLES20.glUseProgram(programHandle);

                GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                passShaderValues();

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // Rebinding the default framebuffer leaves later drawing aimed at the screen.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    public void presentOffscreen() {
        //present offscreen to screen
        if (offscreenBuffer != null) {

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            GLES20.glUseProgram(programHandle);

            GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());

            passShaderValues();

            //bind offscreen texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bound after passShaderValues so the offscreen texture replaces whatever the base
            // bound to unit 0.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreenBuffer.getTexture()[0]);
            GLES20.glUniform1i(textureHandle, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
