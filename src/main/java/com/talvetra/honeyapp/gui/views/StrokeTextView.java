/*
 * TextView that outlines its text by keeping a second, unattached TextView built from the same
 * constructor arguments, with a 4-pixel STROKE paint and a fixed color resource. Each measure,
 * layout and draw pass is mirrored onto that inner view, and onDraw paints it first so the normal
 * text lands on top of the outline. The inner view's text is copied from this view during
 * onMeasure.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class StrokeTextView extends TextView {


    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        setupStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        setupStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        setupStroke();
    }

    public void setupStroke() {
        TextPaint tp1 = strokeView.getPaint();
        tp1.setStrokeWidth(4);
        tp1.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getResources().getColor(R.color.hani_c01with30alpha));
        // Gravity is copied only here, so later setGravity calls on this view do not reach the
        // outline.
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        CharSequence tt = strokeView.getText();
        // Copies the text only when it differs, then requests a redraw so the outline matches the
        // new text.
        if (tt == null || !tt.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gives the inner view the same bounds as this view so the outline lines up with the
        // glyphs.
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }
}
