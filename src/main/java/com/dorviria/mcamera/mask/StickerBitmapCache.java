/*
 * Turns a sticker's next frame into an RGBA image ready for upload. Each call advances the
 * sticker's frame counter and decodes that file, or uses the sticker's image provider when the
 * sticker has no frame paths.
 */
package com.dorviria.mcamera.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnotec.MMCVImage;

import java.nio.ByteBuffer;

/** Loads a sticker's frames in turn as RGBA images. */
public class StickerBitmapCache {
    private final Sticker sticker;
    private final Context context;

    public StickerBitmapCache(Sticker sticker, Context context, Object unused) {
        this.sticker = sticker;
        this.context = context;
    }

    /** The next frame of the sticker, or null when it has none or the file can't be read. */
    public MMCVImage getBitmap() {
        Bitmap bitmap = null;
        // Moves the sticker's shared frame counter on by one, so each call shows the following
        // frame.
        String path = sticker.getImagePath(context);
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        } else if (sticker.getImageProvider() != null) {
            bitmap = sticker.getImageProvider().getRealBitmap();
        }
        if (bitmap == null) {
            return null;
        }
        return toImage(bitmap);
    }

    static MMCVImage toImage(Bitmap bitmap) {
        // Bitmaps in other formats are copied to ARGB_8888 first, so the pixel copy yields four
        // bytes per pixel.
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        MMCVImage image = new MMCVImage();
        image.width = argb.getWidth();
        image.height = argb.getHeight();
        image.channels = 4;
        // Rows are packed without padding: a 100-pixel-wide image has 400-byte rows, and the
        // buffer is widthStep times height bytes.
        image.widthStep = image.width * 4;
        ByteBuffer buffer = ByteBuffer.allocate(image.widthStep * image.height);
        argb.copyPixelsToBuffer(buffer);
        image.data = buffer.array();
        return image;
    }
}
