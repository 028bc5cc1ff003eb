/*
 * Creates a GL texture from a packed RGBA byte image, or hands bitmaps to the imaging library's
 * own upload. The caller owns each new texture id.
 */
package com.dorviria.mcamera.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.welnotec.MMCVImage;

import java.nio.ByteBuffer;

/** Uploads images into new GL textures. */
public class TextureHelper {
    /** An RGBA image into a new texture; returns its id, 0 for no image. */
    public static int bitmapToTexture(MMCVImage image) {
        // A null image, missing data, or a non-positive size gives 0, which StickerBlendFilter
        // treats as no texture yet.
        if (image == null || image.data == null || image.width <= 0 || image.height <= 0) {
            return 0;
        }
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Linear filtering with edge clamping and no mipmaps, which lets sizes that are not powers
        // of two work in OpenGL ES 2.0.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Expects width * height * 4 bytes with unpadded rows, as StickerBitmapCache.toImage
        // produces. The new texture is still bound when this returns.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, image.width, image.height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(image.data));
        return texture[0];
    }

    public static int bitmapToTexture(Bitmap bitmap) {
        return project.android.imageprocessing.c.TextureUtils.bitmapToTexture(bitmap);
    }
}
