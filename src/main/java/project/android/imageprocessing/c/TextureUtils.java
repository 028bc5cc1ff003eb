/*
 * Uploads a Bitmap into a fresh GL texture. It must run on a thread with a current GL context.
 */
package project.android.imageprocessing.c;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/** Texture helpers. */
public class TextureUtils {
    /** Uploads a bitmap into a new 2D texture and returns its id (0 for no bitmap). */
    public static int bitmapToTexture(Bitmap bitmap) {
        // A null or recycled bitmap yields 0, which GL never hands out as a texture name, so
        // callers can test for it.
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Uses linear filtering and edge clamping with no mipmaps, which lets bitmaps of any size
        // be sampled under ES 2.0.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 only, and the texture stays bound to GL_TEXTURE_2D after return.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture[0];
    }
}
