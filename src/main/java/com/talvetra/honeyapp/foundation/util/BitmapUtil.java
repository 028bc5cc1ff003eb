package com.talvetra.honeyapp.foundation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvetra.honeyapp.DeviceInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding images at a reduced size, scaling, and encoding bitmaps as JPEG bytes.
 */
public class BitmapUtil {

    private static final int JPEG_QUALITY = 90;
    /** Longest side of the thumbnails made by getCompressedFile. */
    private static final int THUMB_SIDE = 150;

    /** The largest power-of-two sample size that keeps both sides at least reqWidth x reqHeight. */
    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(File file, int reqWidth, int reqHeight) {
        return decodeSampledFile(file.getAbsolutePath(), reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        return decodeSampledFile(file.getAbsolutePath(), reqWidth, reqHeight);
    }

    /** Decodes and scales down, keeping the aspect ratio, to fit maxWidth x maxHeight. */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeSampledFile(path, maxWidth, maxHeight);
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float ratio = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        return scaleBitmap(bitmap, ratio);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return scaleBitmap(bitmap, width, height);
    }

    /** Scales so that the shorter side becomes size, keeping the aspect ratio. */
    public static Bitmap resize(Bitmap bitmap, int size) {
        int shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (shorter == size || shorter == 0) {
            return bitmap;
        }
        return scaleBitmap(bitmap, size / (float) shorter);
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    public static byte[] toBytes(Bitmap bitmap) {
        return toByteArray(bitmap);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        return toByteArray(bitmap);
    }

    /**
     * A small JPEG copy of an image file (at most 150px on its longer side) in the cache
     * directory, or null when the image can't be read or written.
     */
    public static File getCompressedFile(File image) {
        Bitmap bitmap = decodeScaledBitmap(image.getAbsolutePath(), THUMB_SIDE, THUMB_SIDE);
        if (bitmap == null) {
            return null;
        }
        File out = new File(DeviceInfoUtil.getAppContext().getCacheDir(), "compressed_" + image.getName() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            return out;
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
}
