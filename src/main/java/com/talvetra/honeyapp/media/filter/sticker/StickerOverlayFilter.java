/*
 * Draws a sticker image over each incoming frame through a transform filter. Each new texture may
 * reload the sticker bitmap from a cache and upload it as the input texture. The projection is
 * then rebuilt from the source size, the frame is drawn and the source's render buffer is
 * unlocked.
 */
package com.talvetra.honeyapp.media.filter.sticker;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dorviria.mcamera.mask.Sticker;
import com.dorviria.mcamera.mask.StickerBitmapCache;
import com.dorviria.mcamera.util.TextureHelper;
import com.welnotec.MMCVImage;

import project.android.imageprocessing.filter.TransformFilter;
import project.android.imageprocessing.source.TextureSource;

@Deprecated
public class StickerOverlayFilter extends TransformFilter {

    private MMCVImage stickerImage;
    private boolean hasBitmap;
    private Sticker sticker;

    private boolean forceRefresh;

    StickerBitmapCache bitmapCache;

    public StickerOverlayFilter(Sticker sticker, Context context) {
        // Aspect ratio of the sticker image as a float; for example, 200x100 gives 2.0, and the
        // cast avoids integer division.
        super((float) sticker.getImageWidth() / sticker.getImageHeight());
        this.sticker = sticker;
        bitmapCache = new StickerBitmapCache(sticker, context, null);
    }

    @Override
    public void setOverlayPosition(float x, float y, PointF pivotPoint, float rotatedAngle) {
        // Clears the stored matrices so the superclass starts from an empty list for the new
        // position.
        if (mvpLists != null)
            mvpLists.clear();
        super.setOverlayPosition(x, y, pivotPoint, rotatedAngle);
    }

    @Override
    public void newTextureReady(int textureID, TextureSource source, boolean newData) {
        if (newData)
            markAsDirty();

        // The reload runs unless forceRefresh is set while a positive texture and a non-empty
        // matrix list already exist.
        if (!forceRefresh || (texture_in <= 0) || (mvpLists == null) || (mvpLists.size() <= 0)) {
            MMCVImage bitmap = bitmapCache.getBitmap();
            if (bitmap != null) {
                hasBitmap = true;
                if (stickerImage != null)
                    stickerImage.clear();
                stickerImage = bitmap;
            }

            boolean needHandle = (stickerImage != null && stickerImage.data != null && stickerImage.data.length > 0);
            if (needHandle) {
                if (hasBitmap) {
                    // The old texture is deleted before the new image is uploaded, so a reload
                    // does not leave a texture behind.
                    if (texture_in != 0) {
                        int[] tid = {texture_in};
                        GLES20.glDeleteTextures(1, tid, 0);
                        texture_in = 0;
                    }
                    texture_in = TextureHelper.bitmapToTexture(stickerImage);
                } else {
                    if (stickerImage != null) {
                        stickerImage.clear();
                        stickerImage = null;
                    }
                }
            }
        }

        setWidth(source.getWidth());
        setHeight(source.getHeight());

        // 初始化投影矩阵
        float aspectRatio = (float) getWidth() / getHeight();
        // Maps x to [-1,1] and y to ±1/aspect. A 1080x1920 source gives aspect 0.5625 and a y
        // range of about ±1.78, with depth 3 to 7.
        Matrix.orthoM(mProjectionMatrix, 0, -1.0f, 1.0f, -(1.0f / aspectRatio), 1.0f / aspectRatio, 3.0f, 7.0f);

        onDrawFrame();
        // Unlocked only after drawing, so the source keeps its buffer until this frame is
        // rendered.
        source.unlockRenderBuffer();
    }
}
