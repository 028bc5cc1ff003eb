/*
 * Captures frames. After the normal draw, with its own frame buffer still bound, it reads the
 * pixels back as RGBA bytes into a new ARGB_8888 bitmap and hands that bitmap to the callback.
 */
package project.android.imageprocessing.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.filter.ImageFilter;

/** A filter at the end of a graph that reads each frame it draws back into a Bitmap. */
public class BitmapReader extends ImageFilter {
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    private BitmapCallback callback;

    public synchronized void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void drawToFrameBuffer() {
        super.drawToFrameBuffer();
        BitmapCallback cb;
        // Reads the callback under the same monitor as setCallback, so a change made on another
        // thread is seen. The call itself runs outside the lock, on the drawing thread.
        synchronized (this) {
            cb = callback;
        }
        int width = getWidth();
        int height = getHeight();
        if (cb == null || width <= 0 || height <= 0) {
            return;
        }
        // Needs four bytes per pixel, allocated anew each frame; a 640 by 480 frame takes
        // 1,228,800 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        cb.onBitmapReady(bitmap);
    }
}
