/*
 * A Glide transformation that draws the source at its own size with every corner rounded by the
 * given radius in pixels. It reuses a pooled bitmap when one is available. The requested outWidth
 * and outHeight do not affect the result.
 */
package com.torrelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws the image with its four corners rounded by the given radius in pixels.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private final int radius;

    public RoundedCornersTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader has no local matrix, so source pixels map 1:1 onto the rect. The same radius
        // is used for both the x and y corner radii.
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Including the radius in the id keeps cached results for different radii apart.
        return "RoundedCornersTransformation(radius=" + radius + ")";
    }
}
