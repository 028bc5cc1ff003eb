/*
 * Wraps one Bitmap as a Drawable that paints it at the canvas origin at its natural pixel size.
 * Alpha, colour filter and anti-aliasing all go through one shared Paint. Width and height are
 * read once from the bitmap given at construction and are reported as both the intrinsic and the
 * minimum size.
 */
package com.naver.android.helloyako.imagecrop.view.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ImageDrawable extends Drawable {
    protected int width;
    protected int height;
    protected Paint paint;
    protected Bitmap bitmap;

    public ImageDrawable(Resources resources, InputStream inputStream) {
        // BitmapFactory.decodeStream returns null when the stream can't be decoded, which gives a
        // drawable of 0 by 0 that draws nothing.
        this(BitmapFactory.decodeStream(inputStream));
    }

    /**
     * constructor.
     */
    public ImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
        } else {
            this.width = 0;
            this.height = 0;
        }

        // Filtering smooths the bitmap when the canvas scales it; dithering reduces banding on
        // lower colour depths.
        this.paint = new Paint();

        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    /**
     * bitmap setter.
     *
     * @param bitmap
     * can be null
     */
    public void setBitmap(Bitmap bitmap) {
        // Only the bitmap changes here; the reported sizes keep the values taken at construction.
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap can't be drawn, so both null and recycled bitmaps are skipped
        // silently. Drawing ignores getBounds() and places the bitmap's top-left pixel at (0, 0).
        if (this.bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
        }
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT tells the framework that content behind this drawable may show through,
        // whatever pixels the bitmap actually holds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns the width taken in the constructor, which is 0 when that bitmap was null.
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getMinimumWidth() {
        return this.width;
    }

    @Override
    public int getMinimumHeight() {
        return this.height;
    }

    public void setAntiAlias(boolean aa) {
        this.paint.setAntiAlias(aa);
        // invalidateSelf asks the attached callback to redraw, so the new anti-alias setting
        // becomes visible.
        this.invalidateSelf();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Paint getPaint() {
        return this.paint;
    }

}
