/*
 * Draws a 2 dp horizontal line along the top edge of the view to show loading progress.
 * setLoadingProgress moves the line's end to a fraction of the screen width. loopAnimation
 * repeatedly animates the line's start toward that end, each run for 500 ms, so the line shrinks
 * toward its end and then chases it as it advances. showError switches to the error color, draws
 * from 0 to the end and stops the loop, while the next setLoadingProgress leaves error mode again.
 */
package com.talvetra.framework.view.loadingview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talvetra.framework.R;
import com.talvetra.framework.utils.DisplayUtils;

public class SingleLineProgressView extends View {

    public SingleLineProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public SingleLineProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SingleLineProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public SingleLineProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    Paint paint;
    int mainColor;
    int errorColor;
    float maxLength;
    float startX;
    float endX;
    ValueAnimator animator;
    private boolean inError = false;

    private void init(Context context, AttributeSet attributeSet) {
        mainColor = getResources().getColor(R.color.color_main);
        errorColor = getResources().getColor(R.color.color_error);
        // Based on the screen width, not the view's width. On a 1080 px wide screen, a progress of
        // 0.5 puts endX at 540.
        maxLength = DisplayUtils.getScreenWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        if (paint == null) {
            paint = new Paint();
        }
        if (inError) {
            paint.setColor(errorColor);
            paint.setStrokeWidth(DisplayUtils.dipToPx(2));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // The error line always starts at 0 and ignores startX, so the whole span up to endX
            // is shown in the error color.
            canvas.drawLine(0, 0, endX, 0, paint);
        } else {
            paint.setColor(mainColor);
            paint.setStrokeWidth(DisplayUtils.dipToPx(2));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(startX, 0, endX, 0, paint);
        }
    }

    public void loopAnimation() {
        float start = startX;
        float end = endX;
        // The start and end values are captured when the call is made. A later change to endX only
        // takes effect in the next run, which reads the fields again.
        animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());

        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Every finished run starts a new one and replaces the animator field, so the loop
                // only ends once stopAnimation removes this listener.
                loopAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void stopAnimation() {
        if (animator != null) {
            // The listeners are removed first so that end() does not fire onAnimationEnd and start
            // another loop. The update listener is kept, so end() still moves startX to the run's
            // target.
            animator.removeAllListeners();
            animator.end();
        }
    }

    public void showError() {
        inError = true;
        invalidate();
        stopAnimation();
    }

    /**
     * Clears error mode, so the line is drawn in the main color again from startX.
     */
    public void setLoadingProgress(float present) {
        inError = false;
        endX = maxLength * present;
        invalidate();
        // This is an exact float comparison, so only exactly 1 stops the loop. For example, 1.2
        // sets endX past maxLength and the looping goes on.
        if (present == 1) {
            stopAnimation();
        }
    }

}
