/*
 * Crops each frame around its centre by pulling the texture coordinates inward rather than moving
 * the vertices. newTextureReady notices a new or changed source size, or a pending request, and
 * calls handleSizeChange. That method compares this filter's own size with the source size on each
 * axis and builds a cropped coordinate buffer. passShaderValues then feeds that buffer to the
 * shader, so handleSizeChange must have run at least once before drawing. An optional renderer is
 * only tied into destroy and frame-buffer release.
 */
package com.dorviria.pipline.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.source.TextureSource;

/**
 * 裁剪滤镜, 使图像按照预定比例从中间进行裁剪, 后续滤镜使用 getWidth(), getHeight() 获取裁剪后的预览大小
 */
public class CenterCropFilter extends BasicFilter {

    private float heightRatio = 1f, widthRatio = 1f;
    private FloatBuffer textureCoordBuffer = null;
    private boolean shouldChangeSize = false;
    private TextureSource renderer;
    private float sourceHeight, sourceWidth;

    //overide for this class
    @Override
    protected void passShaderValues() {
        // The attribute pointers set after super are the ones in force when drawing, so positions
        // come from renderVertices and coordinates from the cropped buffer.
        super.passShaderValues();

        renderVertices.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);

        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        // A zero width means no size is known yet. A width or height change or the flag recomputes
        // the crop.
        if (sourceWidth == 0 || shouldChangeSize || sourceWidth != source.getWidth()
                || sourceHeight != source.getHeight()) {
            sourceWidth = source.getWidth();
            sourceHeight = source.getHeight();
            // Runs before the frame is handed to super, so the crop matches the frame being passed
            // on.
            handleSizeChange();
        }
        super.newTextureReady(texture, source, newData);
    }

    @Override
    protected void handleSizeChange() {
        super.handleSizeChange();
        float[] textureCoord = new float[8];
        textureVertices[curRotation].position(0);
        // Starts from the base coordinates for the current rotation: four vertices, each an x,y
        // pair.
        textureVertices[curRotation].get(textureCoord);
        //如果当前view的窗口宽是桌面窗口宽的60%, 高是桌面窗口高的90%
        //指定统计需要保留90%高, 60%宽
        widthRatio = getWidth() * 1.0f / sourceWidth;
        heightRatio = getHeight() * 1.0f / sourceHeight;

        //指定按照图片中间裁剪
        float hOffset = (1 - heightRatio) / 2;
        float wOffset = (1 - widthRatio) / 2;

        // Set Coordinate Values With Offset
        textureCoordBuffer = ByteBuffer.allocateDirect(textureCoord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Values below 0.5 move up and the rest move down, so with an offset of 0.2 the edges 0
        // and 1 become 0.2 and 0.8. Odd rotation indices apply the height offset to the first
        // component and the width offset to the second, the reverse of even ones.
        if (curRotation % 2 != 0) {
            for (int i = 0; i < 4; i++) {
                float tmpData = textureCoord[i * 2];
                textureCoord[i * 2] = tmpData < 0.5 ? tmpData + hOffset : tmpData - hOffset;
                tmpData = textureCoord[i * 2 + 1];
                textureCoord[i * 2 + 1] = tmpData < 0.5 ? tmpData + wOffset : tmpData - wOffset;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                float tmpData = textureCoord[i * 2];
                textureCoord[i * 2] = tmpData < 0.5 ? tmpData + wOffset : tmpData - wOffset;
                tmpData = textureCoord[i * 2 + 1];
                textureCoord[i * 2 + 1] = tmpData < 0.5 ? tmpData + hOffset : tmpData - hOffset;
            }
        }

        textureCoordBuffer.position(0);
        textureCoordBuffer.put(textureCoord);
        textureCoordBuffer.position(0);


        // Clears the request, so later frames recompute only when the source size changes.
        shouldChangeSize = false;
    }

    /**
     * 标记在下一帧纹理到来时重新计算裁剪后的纹理坐标
     */
    public void setShouldChangeSize(boolean shouldChangeSize) {
        this.shouldChangeSize = shouldChangeSize;
    }

    /**
     * 设置原始的图片大小
     *
     * @param width  原始图片宽度
     * @param height 原始图片高度
     */
    public void setSourceSize(float width, float height) {
        // Values that differ from the source's own size are replaced on the next frame, because
        // newTextureReady compares against source.getWidth() and getHeight().
        this.sourceHeight = height;
        this.sourceWidth = width;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Only a renderer given through setRenderer is destroyed with this filter; when it is
        // null, nothing extra happens.
        if (null != renderer) {
            renderer.destroy();
        }
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        if (null != renderer) {
            renderer.releaseFrameBuffer();
        }
    }

    public void setRenderer(TextureSource renderer) {
        this.renderer = renderer;
    }
}
