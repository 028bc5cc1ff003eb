/*
 * Draws one stroked arc on a transparent background, either as a spinner or as a progress ring.
 * start() rotates the arc's start angle from 0 to 360 once per second without end, keeping the
 * default 270 degree sweep. setLoadingProgress instead draws from the top clockwise in proportion
 * to the value, and stop() cancels the spinner and draws a full circle. The paint, the default
 * stroke width and the circle size are all filled in lazily at the first draw.
 */
package com.talvetra.framework.view.loadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talvetra.framework.R;
import com.talvetra.framework.utils.DisplayUtils;

public class SingleCircleProgressLoadingView extends View {
    protected Paint paint;
    private RectF arcRect = new RectF();
    float startAngle = 0;
    float sweepAngle = 270;
    /**
     * Zero means "compute at the next draw". Once set, it is used as the right and bottom edge of
     * the arc's bounds rather than as a diameter.
     */
    float circleSize = 0;
    /**
     * Holds a color resource id, not a color value. It is resolved with getResources().getColor on
     * every draw.
     */
    private int strikeColor = R.color.color_loading_progress;
    /**
     * In pixels. Zero is replaced by 2 dp at the next draw.
     */
    private int strikeWidth = 0;

    ValueAnimator animator;

    public SingleCircleProgressLoadingView(Context context) {
        super(context);
    }

    public SingleCircleProgressLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleCircleProgressLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public SingleCircleProgressLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    /**
     * Expects a color resource id, since onDraw passes it to getResources().getColor.
     */
    public void setStrikeColor(int colorResourceId) {
        this.strikeColor = colorResourceId;
    }

    public void setStrikeWidth(int widthPX) {
        this.strikeWidth = widthPX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        if (paint == null) {
            paint = new Paint();
        }
        if (strikeWidth == 0) {
            strikeWidth = DisplayUtils.dipToPx(2f);
        }
        paint.setColor(getResources().getColor(strikeColor));
        paint.setStrokeWidth(strikeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Computed once and cached, so later size or padding changes are ignored while it is
        // nonzero. strikeWidth / 2 is integer division. For example, 100x100 px, no padding and
        // stroke 6 give min(100, 100) - 3 = 97.
        if (circleSize == 0) {
            circleSize = Math.min(getMeasuredHeight() - getPaddingBottom() - getPaddingTop(),
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) - strikeWidth / 2;
        }

        // Inset by half the stroke so the outer edge of the stroke stays inside the padding.
        // Continuing the example above, the bounds run from 3 to 97, leaving 3 px on each side for
        // the stroke.
        arcRect.left = getPaddingLeft() + strikeWidth / 2.f;
        arcRect.top = getPaddingTop() + strikeWidth / 2.f;
        arcRect.right = circleSize;
        arcRect.bottom = circleSize;
        canvas.drawArc(arcRect, startAngle,
                sweepAngle, false, paint);
    }

    public void start() {
        setVisibility(View.VISIBLE);
        // The animator and its listener are created only once and then reused by later start()
        // calls.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Only the start angle changes, so whatever sweep is set at the time rotates
                    // as a whole.
                    startAngle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.start();
    }

    /**
     * If start() was never called there is no animator, so nothing happens here and the arc keeps
     * its current angles.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            // A start angle and a sweep of 360 draw a closed ring, which marks the loading as
            // finished.
            startAngle = 360;
            sweepAngle = 360;
            invalidate();
        }
    }

    /**
     * No invalidate here, so the cleared arc only appears at the next redraw.
     */
    public void reset() {
        startAngle = -90;
        sweepAngle = 0;
    }

    /**
     * In canvas angles, -90 is the top, and arcs run clockwise. For example, 0.25 gives a 90
     * degree sweep from the top to the three o'clock position.
     */
    public void setLoadingProgress(float present) {
        startAngle = -90;
        sweepAngle = 360f * present;
        invalidate();
        // At 1 or above the spinner is cancelled and a full ring is drawn, but only if start() had
        // created the animator.
        if (present >= 1) {
            stop();
        }
    }
}
