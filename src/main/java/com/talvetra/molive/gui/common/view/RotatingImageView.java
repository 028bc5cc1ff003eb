/*
 * Draws the ImageView's usual content turned by a stored angle about the view centre: setDegress
 * stores the angle and asks for a redraw, and onDraw applies it.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn turned by a number of degrees about its centre (the spinner's arrow).
 */
public class RotatingImageView extends ImageView {

    private float degrees;

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegress(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // For a 100×40 view the pivot is (50, 20), so the image turns in place rather than about
        // its top-left corner.
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
