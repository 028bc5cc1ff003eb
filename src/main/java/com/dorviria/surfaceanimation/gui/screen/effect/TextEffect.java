/*
 * Base for text effects that render a caption into an offscreen bitmap. It sizes the text from a
 * dimension resource scaled by ratio and derives the line height from font metrics. prepareBitmap
 * allocates a canvas-backed bitmap for a given text, and prepare releases them.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextPaint;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

public abstract class TextEffect<T> extends BaseTextEffect<T> {

    protected Point position;
    protected Bitmap bitmap;
    protected Canvas canvas;


    public TextEffect(Context context, float ratio) {
        super(context, ratio);
    }

    public TextEffect(Context context, long duration, float ratio) {
        super(context, duration, ratio);
    }


    public void setPosition(Point position) {
        this.position = position;
    }

    public float getHeight(){
        // The font metrics top is negative above the baseline, so this gives the full line height
        // in pixels.
        return fontMetrics.bottom - fontMetrics.top;
    }

    @Override
    protected void configurePaint(TextPaint paint) {
        textSize = context.getResources().getDimension(R.dimen.animation_caption_text_size) * ratio;
    }

    @Override
    public void prepare() {
        super.prepare();
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (canvas != null) {
            canvas.setBitmap(null);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    protected void prepareBitmap(String text) {
        // At least 1 pixel wide, since an empty text would otherwise give a zero width, which
        // Bitmap.createBitmap rejects.
        int w = Math.max(TextMeasure.measureTextWidth(text, textSize), 1);
        int h = (int) getHeight();
        // Doubled in each direction, so a 40x20 text gets an 80x40 bitmap.
        bitmap = Bitmap.createBitmap(w*2, h*2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

}
