/*
 * Draws an incoming texture straight to the default framebuffer, sampling it through texture
 * coordinates adjusted for the source size and rotation. newTextureReady stores the texture, size,
 * swapped frame dimensions and aspect ratio, then draws and unlocks the source. handleSizeChange
 * rebuilds texCoordBuffer from the base coordinates for curRotation, and setTexCoordBuffer can
 * replace it. passShaderValues binds that buffer together with the position vertices. drawFrame
 * sizes the viewport by zoomScale.
 */
package com.talvetra.moment.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.renderer.TextureInput;

public class FillRenderer extends GLRenderer implements TextureInput {

    private float zoomScale = 1.0f;

    private float frameWidth;

    private float frameHeight;

    /**
     * Overwritten on every newTextureReady: height/width for even rotation and width/height for
     * odd. A value from setAspectRatio lasts only until the next texture.
     */
    private float aspectRatio;

    private float scaleX = 1.0f;

    private float scaleY = 1.0f;

    /**
     * passShaderValues dereferences this without a check, so handleSizeChange or setTexCoordBuffer
     * must have set it before the first draw.
     */
    private FloatBuffer texCoordBuffer = null;

    /**
     * When true, both offsets stay zero and the base coordinates are used unchanged.
     */
    public boolean stretchToFill = false;

    public void setTexCoordBuffer(FloatBuffer textureCoordBuffer) {
        this.texCoordBuffer = textureCoordBuffer;
    }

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

    @Override
    protected void passShaderValues() {
        ((Buffer) renderVertices).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);

        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    @Override
    protected void handleSizeChange() {
        float textureCoord[] = new float[8];
        ((Buffer) textureVertices[curRotation]).position(0);
        textureVertices[curRotation].get(textureCoord);

        // With even rotation the frame equals the source size, so both scales are 1. Example at
        // odd rotation with a 1280x720 source: the frame is 720x1280, scaleY ≈ 1.778 and scaleX =
        // 0.5625, so wOffset ≈ -0.389 and hOffset ≈ 0.219.
        scaleY = 1.0f * getWidth() / frameWidth;
        scaleX = 1.0f * getHeight() / frameHeight;

        float hOffset = 0.0f;
        float wOffset = 0.0f;

        if (!stretchToFill) {
            hOffset = (1.0f - scaleX) / 2.0f;
            wOffset = (1.0f - scaleY) / 2.0f;
        }

        texCoordBuffer = ByteBuffer.allocateDirect(textureCoord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float tmpData;
        // Coordinates below 0.5 get the offset added and the others have it subtracted. In the
        // example, x 0 and 1 become 0.219 and 0.781, while y 0 and 1 become -0.389 and 1.389, so a
        // negative offset widens the range beyond 0..1.
        if (curRotation % 2 != 0) {
            for (int i = 0; i < 4; ++i) {
                tmpData = textureCoord[i * 2];
                textureCoord[i * 2] = (tmpData < 0.5) ? tmpData + hOffset : tmpData - hOffset;

                tmpData = textureCoord[i * 2 + 1];
                textureCoord[i * 2 + 1] = (tmpData < 0.5) ? tmpData + wOffset : tmpData - wOffset;
            }
        } else {
            for (int i = 0; i < 4; ++i) {
                tmpData = textureCoord[i * 2];
                textureCoord[i * 2] = (tmpData < 0.5) ? tmpData + wOffset : tmpData - wOffset;

                tmpData = textureCoord[i * 2 + 1];
                textureCoord[i * 2 + 1] = (tmpData < 0.5) ? tmpData + hOffset : tmpData - hOffset;
            }
        }
        ((Buffer) texCoordBuffer).position(0);
        texCoordBuffer.put(textureCoord);
        ((Buffer) texCoordBuffer).position(0);
    }

    @Override
    protected void drawFrame() {
        // Nothing is drawn until a texture has arrived. The viewport starts at the origin and is
        // scaled by zoomScale; for example, 1.5 on a 720x1280 source gives 1080x1920.
        if (texture_in != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, (int) (zoomScale * getWidth()), (int) (zoomScale * getHeight()));
            GLES20.glUseProgram(programHandle);

            GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            passShaderValues();

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
