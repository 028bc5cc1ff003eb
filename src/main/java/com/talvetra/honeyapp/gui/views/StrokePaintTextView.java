/*
 * TextView that draws an outline behind its text using a second Paint. strokePaint is copied from
 * the text paint, so it shares the typeface and size, and is then switched to STROKE with centered
 * alignment, no shadow, and its own width and color. onDraw paints the outline first, centered in
 * the clip bounds, and then the normal text on top. Because the copy is a snapshot, setTextSize
 * rebuilds it.
 */
package com.talvetra.honeyapp.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokePaintTextView extends TextView {

    protected Paint strokePaint;

    public StrokePaintTextView(Context context) {
        super(context);
        init();
    }

    public StrokePaintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokePaintTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StrokePaintTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // At this point strokePaint is still null, so the first copy gets width 0 and color 0, and
        // onDraw skips the outline until setStrokeWidth gives it a positive width.
        updateStrokePaint();
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        // The text paint fills and strokes at width 0 so that setTextStrokeWidth can later thicken
        // the glyphs themselves.
        getPaint().setStrokeWidth(0);
    }

    /**
     * Rebuilds strokePaint from the current text paint while carrying over the previous stroke
     * width and color, so a new text size reaches the outline without losing its settings.
     */
    protected void updateStrokePaint() {
        float strokeWidth = 0;
        int strokeColor = 0;
        if (strokePaint != null) {
            strokeWidth = strokePaint.getStrokeWidth();
            strokeColor = strokePaint.getColor();
        }
        strokePaint = new Paint(getPaint());
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.clearShadowLayer();
        strokePaint.setColor(strokeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokePaint.getStrokeWidth() > 0) {
            Paint.FontMetricsInt fontMetricsInt = strokePaint.getFontMetricsInt();
            Rect b = canvas.getClipBounds();
            // Centers the text vertically: clip 0..100 with font top -30 and bottom 10 gives (100
            // + 0 - 10 + 30) / 2 = 60.
            int baseLineY = (b.bottom + b.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            // x is the clip's horizontal center, which works with the CENTER alignment set on
            // strokePaint.
            canvas.drawText(getText().toString(), canvas.getClipBounds().centerX(), baseLineY, strokePaint);
        }
        super.onDraw(canvas);
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
    }

    public float getTextStrokeWidth() {
        return getPaint().getStrokeWidth();
    }

    public void setTextStrokeWidth(int textStrokeWidth) {
        getPaint().setStrokeWidth(textStrokeWidth);
    }

    /**
     * Only this override triggers the rebuild; other changes to the text paint reach the outline
     * only at the next setTextSize.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        updateStrokePaint();
    }
}
