/*
 * Draws a thin line along the bottom edge of a RelativeLayout as a toolbar shadow, on top of its
 * children. The showShadow flag starts true, can be set by the showShadow XML attribute, and is
 * changed through setShowShadow or toggleShadow, which redraw the layout. Because
 * shouldUseElevation returns false, the line is drawn in dispatchDraw rather than by view
 * elevation.
 */
package com.talvetra.framework.view.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talvetra.framework.R;

public class CompatAppbarLayout extends RelativeLayout {

    private boolean showShadow = true;
    private Paint shadowPaint;

    public CompatAppbarLayout(Context context) {
        super(context);
        initAttributes(context, null);

    }

    public CompatAppbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompatAppbarLayout);
            // A missing attribute keeps the field's current value, which is true.
            showShadow = typedArray.getBoolean(R.styleable.CompatAppbarLayout_showShadow, showShadow);
            typedArray.recycle();
        }
        // Created by both constructors, whether or not attrs is null; STROKE style with the
        // default stroke width gives a hairline for drawLine.
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(getResources().getColor(R.color.toolbar_shadow_color));
        shadowPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the line lands over them.
        super.dispatchDraw(canvas);

        if (!shouldUseElevation()) {
            if (showShadow && shadowPaint != null) {
                // Runs along the last pixel row, at height - 1.
                canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, shadowPaint);
            }
        }
    }

    public void toggleShadow() {
        setShowShadow(!showShadow);
    }

    public void setShowShadow(boolean showShadow) {
        // Returns without redrawing when the value is unchanged.
        if (this.showShadow != showShadow) {
            this.showShadow = showShadow;
            if (shouldUseElevation()) {
                setElevation(this.showShadow ? getDimensionSize(R.dimen.toolbar_shadow_size) : 0);
            } else {
                // invalidate makes dispatchDraw run again and read the new flag.
                invalidate();
            }
        }
    }

    private int getDimensionSize(@DimenRes int res) {
        return getResources().getDimensionPixelSize(res);
    }

    private boolean shouldUseElevation() {
        return false;
    }
}
