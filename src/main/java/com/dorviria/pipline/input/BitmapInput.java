/*
 * Feeds a bitmap into the render graph as its source texture. setBitmap, from any thread, swaps
 * the bitmap under the object lock, sizes the output to the bitmap and marks the target dirty.
 * drawFrame then uploads the pending bitmap into texture_in before drawing through the superclass,
 * and destroy frees the texture but keeps the bitmap.
 */
package com.dorviria.pipline.input;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorviria.pipline.PipelineHandler;

import project.android.imageprocessing.input.RenderTarget;

/** The head of a graph fed from a bitmap: each frame draws the bitmap at its own size. */
public class BitmapInput extends RenderTarget {
    private final Context context;
    private PipelineHandler handler;
    private Bitmap bitmap;
    /**
     * Set by setBitmap and destroy and cleared after an upload; it tells drawFrame to replace
     * texture_in.
     */
    private boolean bitmapChanged;

    public BitmapInput(Context context) {
        this.context = context;
    }

    public void setHandler(PipelineHandler handler) {
        this.handler = handler;
    }

    public PipelineHandler getHandler() {
        return handler;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapChanged = true;
        if (bitmap != null) {
            setRenderSize(bitmap.getWidth(), bitmap.getHeight());
        }
        markAsDirty();
    }

    @Override
    protected void drawFrame() {
        synchronized (this) {
            if (bitmap == null) {
                // With no bitmap nothing is drawn, not even the superclass frame.
                return;
            }
            if (bitmapChanged) {
                if (texture_in != 0) {
                    android.opengl.GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
                }
                texture_in = project.android.imageprocessing.c.TextureUtils.bitmapToTexture(bitmap);
                bitmapChanged = false;
            }
        }
        super.drawFrame();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (texture_in != 0) {
            android.opengl.GLES20.glDeleteTextures(1, new int[]{texture_in}, 0);
            texture_in = 0;
        }
        // Forces a re-upload on the next drawFrame if a bitmap is still held.
        bitmapChanged = bitmap != null;
    }
}
