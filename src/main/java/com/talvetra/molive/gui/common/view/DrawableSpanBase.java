/*
 * Lays out and paints a drawable as one replacement character. getSize reserves the drawable's
 * width and its height above the baseline, and draw moves the canvas to the chosen alignment and
 * paints it there. Both take the drawable from a weakly held cache that refills from getDrawable.
 */
package com.talvetra.molive.gui.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import java.lang.ref.WeakReference;

/**
 * Span that draws the drawable of {@link #getDrawable()} in place of its text, like an image
 * span. Vertical alignment: 0 bottom, 1 baseline, anything else centred on the text line.
 */
public abstract class DrawableSpanBase extends ReplacementSpan {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;

    protected final int verticalAlignment;

    private WeakReference<Drawable> drawableRef;

    public DrawableSpanBase(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public abstract Drawable getDrawable();

    /**
     * The drawable is held weakly, so after it is collected getDrawable is called again. A null
     * from getDrawable is kept as an empty reference and requested again on the next call.
     */
    protected Drawable getCachedDrawable() {
        Drawable d = drawableRef != null ? drawableRef.get() : null;
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        if (d == null) {
            return 0;
        }
        Rect rect = d.getBounds();
        if (fm != null) {
            // Example: bounds (0, 0, 40, 30) give an ascent and top of -30 and a descent of 0, so
            // the line reserves 30 px above the baseline and the span is 40 px wide. A drawable
            // whose bounds were never set has empty bounds and takes no space.
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        if (d == null) {
            return;
        }
        canvas.save();
        int transY;
        if (verticalAlignment == ALIGN_BOTTOM) {
            transY = bottom - d.getBounds().bottom;
        } else if (verticalAlignment == ALIGN_BASELINE) {
            transY = y - d.getBounds().bottom;
        } else {
            // Centred: top 60, bottom 100 and a 30 px tall drawable give 60 + (40 - 30) / 2 = 65;
            // odd leftovers round down.
            transY = top + (bottom - top - d.getBounds().height()) / 2;
        }
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
