/*
 * Keeps progress in tenths: animateProgress scales start and length by 10 and builds a linear
 * animator that drives setProgress to max at 100 ms per tenth, which restart and pause then start
 * and cancel. onDraw paints a filled disc, a full ring and a clockwise arc from the top, then the
 * remaining whole units, rounded up, as centred text. initFromAttributes reads the colours, max,
 * clickable and focusable flags and the largest text size from styled attributes. onLayout fits a
 * square arc box inside the inset area and centres it.
 */
package com.talvetra.molive.gui.common.view.gift.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

/**
 * Circular countdown button: draws a progress arc around a filled circle
 * and shows the remaining count in the middle.
 */
public class ProgressView extends CompoundButton {

    TaggedLogger helper = new TaggedLogger(this);

    /*=========================================
    *           Default Values
    *=========================================*/

    private static final int DEFAULT_CIRCLE_STROKE_WIDTH = 2;
    private static final int DEFAULT_PROGRESS_STROKE_WIDTH = 2;
    private static final int DEFAULT_MAX = 360;
    private static final int DEFAULT_PROGRESS = 0;
    private static final float DEFAULT_INSET = 0;

    /*=========================================
    *           Member Variables
    *=========================================*/
    private int circleStrokeDp = DEFAULT_CIRCLE_STROKE_WIDTH;
    private int progressStrokeDp = DEFAULT_PROGRESS_STROKE_WIDTH;

    private Paint circlePaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint progressPaint;

    private RectF arcBounds;
    private RectF textBounds;

    private int max = DEFAULT_MAX;
    private int progress = DEFAULT_PROGRESS;
    private int textSizeMax = 0;
    private float inset = DEFAULT_INSET;
    private int diameter = 0;

    /**
     * Recomputed on every draw from progress and max.
     */
    private int remaining = 0;
    private String text = "";

    private DisplayMetrics metrics;

    private Animator animator;

    /**
     * Computed on the first draw only; textSizeSet keeps later draws from changing the size or
     * baseline.
     */
    private float textBaseline = 0;
    private boolean textSizeSet = false;


    /**
     * The other constructors chain here with molive_progressButtonStyle as the default style
     * attribute.
     */
    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Retrieve styles attributes
        initFromAttributes(context, attrs, defStyle);
    }

    public ProgressView(Context context) {

        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {

        this(context, attrs, R.attr.molive_progressButtonStyle);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressView, defStyle, R.style.ProgressButton_Pin_Compat);
        Resources res = getResources();
        // The numbers are positions within the R.styleable.ProgressView array, and each read falls
        // back to a resource default.
        max = a.getInteger(6, DEFAULT_MAX);

        int backgroundColor = a.getColor(8,
                res.getColor(com.drarelio.location.R.color.progress_default_background_color));

        int circleColor = res.getColor(com.drarelio.location.R.color.progress_default_circle_color);
        circleColor = a.getColor(3, circleColor);

        int progressColor = res.getColor(com.drarelio.location.R.color.progress_default_progress_color);
        progressColor = a.getColor(7, progressColor);

        int textColor = res.getColor(com.drarelio.location.R.color.progress_default_progress_color);
        textColor = a.getColor(4, textColor);

        setClickable(a.getBoolean(2, false));
        setFocusable(a.getBoolean(1, false));

        textSizeMax = res.getDimensionPixelSize(R.dimen.progress_max_text_size);
        textSizeMax = a.getDimensionPixelSize(9, textSizeMax);

        // Recycled after the last read; the TypedArray must not be used again.
        a.recycle();

        // Metrics must be set before setInset, which converts with them.
        metrics = DeviceInfoUtil.getDisplayMetrics();

        setInset(TypedValue.COMPLEX_UNIT_DIP, 2);

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progressStrokeDp, metrics));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        // This size from the TextView is only a start; the first draw replaces it based on the
        // diameter.
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleStrokeDp, metrics));
    }

    public void setInset(int unit, int inset) {
        // Converts into pixels with the given unit: 2 dp at density 2 gives 4 px.
        this.inset = TypedValue.applyDimension(unit, inset, metrics);
    }

    public int getMax() {

        return max;
    }

    public void animateProgress(int start, int length, OnCompleteListener listener) {
        // animateProgress(0, 5, l) sets progress 0 and max 50, which the animator later covers in
        // 5000 ms.
        this.max = length * 10;
        this.progress = start * 10;

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // The new animator is built but not started; restart starts it.
        animator = createProgressAnimator(listener);

    }

    public int getProgress() {

        return progress;
    }

    public void setProgress(int value) {
        this.progress = value;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass receives bounds shrunk by the inset on every side.
        super.onLayout(changed, (int) (left + inset), (int) (top + inset), (int) (right - inset), (int) (bottom - inset));

        int width = (int) (right - left - 2 * inset);
        int height = (int) (bottom - top - 2 * inset);

        // A 100 x 80 view with a 6 px inset gives 88 x 68, so the diameter is 68.
        diameter = Math.min(width, height);

        arcBounds = new RectF();
        arcBounds.set(-0.5f, -0.5f, diameter + 0.5f, diameter + 0.5f);
        // The box reaches half a pixel past the diameter on each side and is then centred; for the
        // example above, the offsets are 16 and 6, so the left edge is 15.5 and the top is 5.5.
        arcBounds.offset((getWidth() - diameter) / 2.0f, (getHeight() - diameter) / 2.0f);

        textBounds = new RectF();
        textBounds.set(arcBounds.left, arcBounds.top, arcBounds.right, arcBounds.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing order matters: the filled disc first, then the full ring, then the progress arc
        // over the ring.
        canvas.drawArc(arcBounds, 0, 360, true, backgroundPaint);

        canvas.drawArc(arcBounds, 0, 360, false, progressPaint);

        // Starts at -90 (the top) and sweeps clockwise: progress 25 of 50 covers 180 degrees.
        canvas.drawArc(arcBounds, -90, ((float) this.getProgress() / this.getMax() * 360), false, circlePaint);

        if (!textSizeSet) {
            textPaint.setTextSize(Math.min(diameter * 0.38f, textSizeMax));
            textBaseline = computeTextBaseline(textPaint, arcBounds);
            textSizeSet = true;
        }

        // Whole units left, rounded up: progress 12 of 50 leaves 38 tenths, and ceil(3.8) shows 4.
        remaining = (int) Math.ceil((double) (this.getMax() - this.getProgress()) / 10);
        text = String.valueOf(remaining);
        canvas.drawText(text, arcBounds.centerX(), textBaseline, textPaint);
    }

    private float computeTextBaseline(Paint paint, RectF targetRect) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the text box vertically in the rect: with top 0, bottom 100, fm.top -30 and
        // fm.bottom 8, the baseline is 50 - 19 + 30 = 61.
        float baseline = targetRect.top + (targetRect.bottom - targetRect.top) / 2 - (fm.bottom - fm.top) / 2.0f - fm.top;
        return baseline;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    private Animator createProgressAnimator(final OnCompleteListener listener) {
        // The start value is captured now, so every later start runs from this value; the duration
        // of (max - progress) * 100 ms gives 100 ms per tenth.
        Animator animator = ObjectAnimator.ofInt(this, "progress", getProgress(), getMax());
        animator.setDuration((getMax() - getProgress()) * 100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancel also reports end, so the progress check keeps a pause from counting as
                // completion.
                if (listener != null && getProgress() >= getMax()) {
                    listener.onComplete();
                }
            }
        });

        return animator;
    }


    public void restart() {
        if (animator != null) {
            // Cancel first so the animator starts over from its captured start value.
            animator.cancel();
            animator.start();
        }
    }

    public void pause() {
        if (animator != null) {
            // Cancelling leaves progress wherever the animation stopped.
            animator.cancel();
        }
    }

}
