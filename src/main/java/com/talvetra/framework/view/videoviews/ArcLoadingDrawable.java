/*
 * Draws an indeterminate spinner: one stroked arc whose two ends chase each other while the whole
 * arc turns. A ValueAnimator that repeats forever passes its fraction through two path
 * interpolators to set the head and tail offsets and a rotation, then invalidates. draw reads
 * those fields and paints the arc inside a square inset from the bounds. Nothing moves until start
 * is called.
 */
package com.talvetra.framework.view.videoviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * All drawing is done by this class.
 * It works just like a normal {@link Drawable}, you can pass it around
 * wherever you want.
 */
public class ArcLoadingDrawable extends Drawable {

	/**
	 * START eases from 0 to 1 only in the second half of a cycle, since its path is flat at 0 up
	 * to x = 0.5. END rises to 1 by x = 0.5 and then stays flat. So tailSweep grows first and
	 * headSweep catches up later, which stretches and then shrinks the arc.
	 */
	private static final Interpolator START_INTERPOLATOR;
	private static final Interpolator END_INTERPOLATOR;

	static {
		Path mPathStart = new Path();
		mPathStart.lineTo(0.5f, 0f);
		mPathStart.cubicTo(0.7f, 0f, 0.6f, 1f, 1f, 1f);
		START_INTERPOLATOR = PathInterpolatorCompat.create(mPathStart);
		Path mPathEnd = new Path();
		mPathEnd.cubicTo(0.2f, 0f, 0.1f, 1f, 0.5f, 1f);
		mPathEnd.lineTo(1f, 1f);
		END_INTERPOLATOR = PathInterpolatorCompat.create(mPathEnd);
	}

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcBounds = new RectF();
	private float progress;
	private float rotation;
	private float headSweep;
	private float tailSweep;
	/**
	 * Advanced modulo 5 on each repeat, and each step adds 144 degrees, so five repeats add 720
	 * and return to the starting angle.
	 */
	private int cycleIndex = 0;
	private long duration = 2000;
	private ValueAnimator animator;

	public ArcLoadingDrawable(@ColorInt int color, float stroke) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setColor(color);
		paint.setStrokeWidth(stroke);

		animator = new ValueAnimator();
		// The 0 to 0.25 values are never read, because the listener uses getAnimatedFraction,
		// which runs from 0 to 1.
		animator.setFloatValues(0f, 0.25f);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = animation.getAnimatedFraction();
				float fraction = animation.getAnimatedFraction();
				// At fraction 0.5 the start curve is still 0 and the end curve has reached 1, so
				// headSweep = 0 and tailSweep = 0.75. draw then gets startAngle = -90 + 0.5 × 360
				// = 90 and a sweep of 270 degrees. At fractions 0 and 1 the two values are equal
				// and the arc vanishes.
				headSweep = START_INTERPOLATOR.getInterpolation(fraction) * 0.75f;
				tailSweep = END_INTERPOLATOR.getInterpolation(fraction) * 0.75f;
				rotation = cycleIndex * 144 + progress * 567f;
				rotation = rotation % 360;
				invalidateSelf();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				cycleIndex = ( cycleIndex + 1 ) % 5;
			}
		});

	}

	public void setDuration(long pDuration) {
		duration = pDuration;
		animator.setDuration(pDuration);
	}

	public void setColor(int color) {
		if ( color != paint.getColor() ) {
			paint.setColor(color);
			invalidateSelf();
		}
	}

	public void setStrokeWidth(int stroke) {
		// A new width also moves arcBounds, because the arc is inset by the stroke width.
		if ( stroke != paint.getStrokeWidth() ) {
			paint.setStrokeWidth(stroke);
			Rect bounds = getBounds();
			updateArcBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
			invalidateSelf();
		}
	}

	public void configure(int color, int stroke, int duration) {
		setColor(color);
		setStrokeWidth(stroke);
		setDuration(duration);
	}

	@Override
	public void draw(Canvas canvas) {
		// Restoring to saveCount keeps the rotation from affecting anything else drawn on this
		// canvas.
		int saveCount = canvas.save();
		canvas.rotate(rotation, arcBounds.centerX(), arcBounds.centerY());

		float startAngle = -90f + ( progress + headSweep ) * 360;
		float sweepAngle = ( tailSweep - headSweep ) * 360;
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setBounds(Rect bounds) {
		updateArcBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
		super.setBounds(bounds);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		updateArcBounds(left, top, right, bottom);
		super.setBounds(left, top, right, bottom);
	}

	private void updateArcBounds(int left, int top, int right, int bottom) {
		// Centres the largest square in the bounds, then insets each side by the full stroke
		// width. For example, bounds 0,0,200,100 with stroke 4 give a square at 50,0,150,100 and
		// arcBounds 54,4,146,96.
		int width = right - left;
		int height = bottom - top;
		int size = Math.min(width, height);
		int l = left + ( width - size ) / 2;
		int t = top + ( height - size ) / 2;
		int r = l + size;
		int b = t + size;
		float stroke = paint.getStrokeWidth();
		arcBounds.set(l + stroke, t + stroke, r - stroke, b - stroke);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void start() {
		animator.start();
	}

	public void stop() {
		animator.cancel();
	}

	public boolean isRunning() {
		return animator.isRunning();
	}
}
