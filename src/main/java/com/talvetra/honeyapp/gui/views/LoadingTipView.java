/*
 * Draws a rounded-rectangle outline with optional centred text and, while loading, moves a stroke
 * covering two thirds of the outline around it. startLoading sets the running flag and requests a
 * draw. onDraw builds the path when it is missing, then starts a repeating ValueAnimator whose
 * updates move progress along the path and redraw. Clearing the flag makes the next update cancel
 * the animator; its end callback clears running again and redraws the full static outline. A size
 * change discards the path so the next draw rebuilds it for the new dimensions.
 */
package com.talvetra.honeyapp.gui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;

public class LoadingTipView extends View {

    /**
     * Outline stroke width in pixels, also used as the inset of the rounded rectangle.
     */
    private int strokeWidth = DeviceInfoUtil.dipToPx(2);

    private String text;

    private boolean running;

    private Paint paint;

    private Path roundRectPath;

    private Path overflowPath;

    private Path segmentPath;

    private PathMeasure pathMeasure;

    @SuppressWarnings("FieldCanBeLocal")
    private int viewWidth, viewHeight;

    /**
     * Distance along the outline where the moving segment starts, from 0 to pathLength, written by
     * the animator.
     */
    float progress = 0;

    /**
     * Reused for each text measurement; created in initPath, so it is null until the first draw.
     */
    Rect textBounds;

    /**
     * Total length of the outline and the upper bound of the animator's range.
     */
    float pathLength;

    ValueAnimator animator;

    public LoadingTipView(@NonNull Context context) {
        super(context);
        initPaint();
    }

    public LoadingTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LoadingTipView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public LoadingTipView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DeviceInfoUtil.dipToPx(10));
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Built on the first draw after each size change, once onMeasure has set viewWidth and
     * viewHeight. The outline is inset by strokeWidth on every side so the stroke stays inside the
     * view.
     */
    private void initPath(){
        roundRectPath = new Path();
        // The corner radii are a fixed 90 pixels, not scaled by screen density.
        roundRectPath.addRoundRect(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth, 90, 90, Path.Direction.CW);
        pathMeasure = new PathMeasure(roundRectPath, false);
        pathLength = pathMeasure.getLength();
        overflowPath = new Path();
        segmentPath = new Path();
        textBounds = new Rect();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only sets the flag; the animator itself is started from onDraw, so nothing moves until the
     * view is actually drawn.
     */
    public void startLoading(){
        running = true;
        postInvalidate();
    }

    /**
     * Does not touch the animator: the next animation update sees running false and cancels it,
     * and the cancel's end callback redraws the full outline.
     */
    public void stopLoading(){
        running = false;
    }

    /**
     * Takes effect on the next draw, since no invalidate is requested here.
     */
    public void setText(String content){
        text = content;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces onDraw to rebuild the path, the measure and the length for the new size.
        roundRectPath = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Cancelling fires onAnimationEnd, which clears running; restoring the flag lets a
            // draw after reattaching start a fresh animator, because the cancelled one is no
            // longer running.
            boolean wasRunning = running;
            animator.cancel();
            running = wasRunning;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidthMode=MeasureSpec.getMode(widthMeasureSpec);
        int measureWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeightSize=MeasureSpec.getSize(heightMeasureSpec);

        // A wrap_content (AT_MOST) dimension gets a fixed 700dp width or 150dp height without
        // comparing it to the parent's limit; EXACTLY and UNSPECIFIED keep the size from the spec.
        if (measureWidthMode == MeasureSpec.AT_MOST && measureHeightMode == MeasureSpec.AT_MOST) {
            measureWidthSize = DeviceInfoUtil.dipToPx(700);
            measureHeightSize = DeviceInfoUtil.dipToPx(150);
        } else if(measureWidthMode==MeasureSpec.AT_MOST){
            measureWidthSize = DeviceInfoUtil.dipToPx(700);
        } else if(measureHeightMode==MeasureSpec.AT_MOST){
            measureHeightSize = DeviceInfoUtil.dipToPx(150);
        }

        // initPath and the text placement read these fields.
        viewWidth = measureWidthSize;
        viewHeight = measureHeightSize;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void startAnimator(){
        // onDraw calls this on every draw while running, so a new animator is made only when none
        // exists or the last one has stopped.
        if(animator == null || !animator.isRunning()){
            // The range captures pathLength now; a later size change does not alter a running
            // animator's range.
            animator = ValueAnimator.ofFloat(0, pathLength);
            animator.setDuration(2000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // This is where stopLoading takes effect, from inside the animation loop.
                    if (!running) {
                        animation.cancel();
                    } else {
                        progress = (float) animation.getAnimatedValue();
                        postInvalidate();
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cancel also lands here, so every stop ends with this static redraw.
                    running = false;
                    postInvalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The animation ends only through cancel, which also fires onAnimationEnd.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Null after construction and after each size change.
        if(roundRectPath == null){
            initPath();
        }

        if(running){
            startAnimator();
        }

        // Idle state: the whole outline from 0 to pathLength as one segment.
        if(!running){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            overflowPath.reset();
            segmentPath.reset();
            pathMeasure.getSegment(0, pathLength, segmentPath, true);
            canvas.drawPath(segmentPath, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // the moving segment wraps past the end of the path, draw the overflow from the start
            if(progress + pathLength * 2/3 > pathLength){
                overflowPath.reset();
                // Example: pathLength 1200 and progress 600 give a segment end of 1400, so the
                // overflow drawn here runs from 0 to 200.
                pathMeasure.getSegment(0, progress + pathLength * 2 / 3 - pathLength, overflowPath, true);
                canvas.drawPath(overflowPath, paint);
            }
            segmentPath.reset();
            // getSegment clamps the end to the path length, so with the numbers above this draws
            // 600 to 1200, and the two pieces together cover 800, two thirds of the loop.
            pathMeasure.getSegment(progress, progress + pathLength * 2 / 3, segmentPath, true);
            canvas.drawPath(segmentPath, paint);
        }

        if(!TextUtils.isEmpty(text)){
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(DeviceInfoUtil.dipToPx(2));
            paint.setTextSize(DeviceInfoUtil.dipToPx(16));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // x is the centre minus half the text width, and the baseline sits half the text
            // height below the centre: a 400x100 view with 80x20 text bounds draws at 160, 60,
            // with integer division dropping any remainder.
            canvas.drawText(text, viewWidth/2 - textBounds.width()/2, viewHeight/2 + textBounds.height()/2, paint);
        }
    }
}
