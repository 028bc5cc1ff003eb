/*
 * Draws one or more lines of white text right-aligned against an anchor that serves as the
 * top-right corner. setLines measures the widest line and precomputes one Rect per line, stacked
 * by the font-metric line height. renderData draws each line at its rect's bottom-right corner,
 * which with RIGHT alignment ends every line at anchor.x. getBounds reports the block's extent,
 * down to the last line's descent.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

import java.util.ArrayList;
import java.util.List;

/**
 * 以右上角为锚点、右对齐绘制的静态文字
 */
public class StaticTextEffect extends BaseTextEffect<String> {
    private static final String TAG = StaticTextEffect.class.getSimpleName();

    private List<String> lines;


    private float lineHeight = 0;
    private float maxWidth = 0;
    private List<Rect> rects = new ArrayList<Rect>();
    private Point anchor;


    public StaticTextEffect(Context context, Point rtPosition, float ratio) {
        // The duration is Long.MAX_VALUE; the anchor is stored before initDefaults runs.
        super(context, Long.MAX_VALUE, ratio);
        anchor = rtPosition;
        initDefaults();
    }

    @Override
    public void setText(String text) {
        List<String> lines = new ArrayList<String>();
        lines.add(text);
        setLines(lines);
    }

    /**
     * Must run with at least one line before getBounds, which reads the last rect.
     */
    public void setLines(List<String> lines) {
        this.lines = lines;
        maxWidth = measureMaxWidth(lines);
        // The line height is bottom - top of textPaint's current metrics, so configurePaint must
        // already have set the size.
        lineHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
        rects.clear();

        for (int i = 0; i < lines.size(); i++) {
            Rect rect = new Rect((int) (anchor.x - maxWidth), (int) (anchor.y + lineHeight * i), anchor.x, (int) (anchor.y + lineHeight * (i + 1)));
            rects.add(rect);
        }
    }

    public Rect getBounds() {
        Rect rect = new Rect();
        rect.left = (int) (anchor.x - maxWidth);
        rect.right = anchor.x;
        rect.top = anchor.y;
        // Adds the descent because text sits on each rect's bottom as its baseline, so descenders
        // fall below the last rect.
        rect.bottom = rects.get(rects.size() - 1).bottom + (int) fontMetrics.descent;
        return rect;
    }

    /**
     * Uses TextMeasure at textSize; an empty list gives 0.
     */
    public float measureMaxWidth(List<String> lines) {
        float maxWidth = 0;
        for (String line : lines) {
            float lineWidth = TextMeasure.measureTextWidth(line, textSize);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

    @Override
    public void renderData(Canvas canvas, DataHolder<String> data) {
        super.renderData(canvas, data);

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Rect rect = rects.get(i);
            TextMeasure.measureTextWidth(line, textSize);
            // With RIGHT alignment this x is where the line ends, not where it starts.
            float x = rect.right;
            float y = rect.bottom;
            // The baseline is the rect's bottom.
            canvas.drawText(line, x, y, textPaint);
        }
    }

    @Override
    public void renderWithState(Canvas canvas, long curlTime, boolean isPlaying) {
        // N/A
    }


    @Override
    public String getKey() {
        return "StaticTextEffect";
    }

    @Override
    protected void configurePaint(TextPaint textPaint) {
        textPaint.setColor(Color.WHITE);
        // The size is the dimension in whole pixels times ratio; textSize is also what
        // measureMaxWidth uses.
        textSize = context.getResources().getDimensionPixelSize(R.dimen.animation_static_text_size) * ratio;
        textPaint.setTextSize(textSize);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
    }


    /**
     * Moves a point left and down by the same amount, point.x / 30 in integer division. For
     * example, (900, 0) becomes (870, 30).
     */
    public static Point offsetPosition(Point point) {

        int paddingRight = point.x / 30;
        int paddingTop = point.x / 30;

        int left = point.x - paddingRight;
        int top = point.y + paddingTop;
        return new Point(left, top);
    }


}
