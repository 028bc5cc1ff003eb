// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): the round mark at the
// start of the captcha button; its size (b) and opacity (alphh) follow the button's state.
package com.geetest.gt3unbindsdk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class GT3GeetestView extends View {
    int alphh = 255;
    int b;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator sizeAnimator;
    private ValueAnimator alphaAnimator;

    public GT3GeetestView(Context context) {
        super(context);
        paint.setColor(Color.rgb(0x3e, 0x79, 0xf7));
    }

    private void animate(int color, int fromSize, int toSize, boolean pulse) {
        stop();
        paint.setColor(color);
        sizeAnimator = ValueAnimator.ofInt(fromSize, toSize);
        sizeAnimator.setDuration(600);
        sizeAnimator.addUpdateListener(new ValueAnimationListener(this));
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        alphaAnimator = ValueAnimator.ofInt(pulse ? 80 : 255, 255);
        alphaAnimator.setDuration(600);
        if (pulse) {
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        alphaAnimator.addUpdateListener(new AlphaAnimationListener(this));
        sizeAnimator.start();
        alphaAnimator.start();
    }

    private void stop() {
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

    private int full() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2);
    }

    /** ready, with the sensor: the mark grows in */
    public void start() {
        animate(Color.rgb(0x3e, 0x79, 0xf7), 0, full(), false);
    }

    /** ready, without the sensor */
    public void startdown() {
        animate(Color.rgb(0x3e, 0x79, 0xf7), full(), full(), false);
    }

    public void startscanning() {
        animate(Color.rgb(0x3e, 0x79, 0xf7), full() / 2, full(), true);
    }

    public void startfinish() {
        animate(Color.rgb(0xf0, 0xa0, 0x30), full(), full(), true);
    }

    public void startsuccess() {
        animate(Color.rgb(0x1b, 0x5e, 0x20), full() / 2, full(), false);
    }

    public void onfail() {
        animate(Color.rgb(0xc6, 0x28, 0x28), full(), full(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(alphh);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, b, paint);
    }
}
