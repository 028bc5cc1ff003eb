/*
 * Renders an incoming texture through the base filter and crops its texture coordinates to a
 * centred window worked out from the source size and the rotation. newTextureReady records the
 * texture and size, then draws and unlocks the source. On odd rotations it swaps width and height
 * to get the frame size. handleSizeChange rebuilds adjustedTexCoords from the base coordinates for
 * curRotation. Once that buffer exists, passShaderValues binds it in place of the base
 * coordinates.
 */
package com.talvetra.moment.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.source.TextureSource;

public class AspectFitRenderer extends BasicFilter {

    private float frameWidth;

    private float frameHeight;

    private float fittedWidth;

    private float fittedHeight;

    private float scaleX = 1.0f;

    private float scaleY = 1.0f;

    private FloatBuffer adjustedTexCoords = null;

    public AspectFitRenderer() {
    }

    /**
     * Marks the filter dirty only when the source reports new data. The texture id and size are
     * taken on every call, and unlockRenderBuffer is called only after onDrawFrame returns.
     */
    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        if (newData) {
            markAsDirty();
        }

        texture_in = texture;
        this.setWidth(source.getWidth());
        this.setHeight(source.getHeight());

        if (curRotation % 2 == 1) {
            frameWidth = source.getHeight();
            frameHeight = source.getWidth();
        } else {
            frameWidth = source.getWidth();
            frameHeight = source.getHeight();
        }

        onDrawFrame();

        source.unlockRenderBuffer();
    }

    @Override
    protected void passShaderValues() {
        // Until handleSizeChange has built adjustedTexCoords, the base class binds its own
        // attributes. A stride of 2 * 4 is two 4-byte floats per vertex.
        if (adjustedTexCoords != null) {
            ((Buffer) renderVertices).position(0);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2* 4, renderVertices);
            GLES20.glEnableVertexAttribArray(positionHandle);

            ((Buffer) adjustedTexCoords).position(0);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, adjustedTexCoords);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLES20.glUniform1i(textureHandle, 0);
        } else {
            super.passShaderValues();
        }
    }

    /**
     * Scales the source by the smaller of the two frame-to-source ratios. Example: a 1280x720
     * source at odd rotation gives a 720x1280 frame and ratios 0.5625 and 1.78, so the fit is
     * 720x405.
     */
    private void computeFitSize() {
        float wRatio = frameWidth * 1.0f / getWidth();
        float hRatio = frameHeight * 1.0f / getHeight();

        float ratio = wRatio < hRatio ? wRatio : hRatio;
        fittedWidth = ratio * getWidth();
        fittedHeight = ratio * getHeight();
    }

    @Override
    protected void handleSizeChange() {
        float textureCoord[] = new float[8];
        ((Buffer) textureVertices[curRotation]).position(0);
        textureVertices[curRotation].get(textureCoord);

        computeFitSize();

        // Continuing the example, scaleY = 720/720 = 1 and scaleX = 405/1280 ≈ 0.316, giving
        // hOffset ≈ 0.342 and wOffset = 0.
        scaleY = fittedWidth / frameWidth;
        scaleX = fittedHeight / frameHeight;

        float hOffset = (1.0f - scaleX) / 2.0f;
        float wOffset = (1.0f - scaleY) / 2.0f;

        adjustedTexCoords = ByteBuffer.allocateDirect(textureCoord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float tmpData;
        // Coordinates below 0.5 move up by their offset and the others move down, so x 0 and 1
        // become 0.342 and 0.658. This branch applies hOffset to x and wOffset to y, and the even
        // branch does the reverse.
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
        ((Buffer) adjustedTexCoords).position(0);
        adjustedTexCoords.put(textureCoord);
        ((Buffer) adjustedTexCoords).position(0);

        super.handleSizeChange();
    }
}
