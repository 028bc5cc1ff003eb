package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 滚动工具类
 */
public class FlingScroller
{
	private boolean finished = true;
	private Interpolator interpolator;

	private boolean flywheel;

	private float velocity;

	private int mode;

	private int startX, startY;
	private int minX, maxX;
	private int minY, maxY;
	private int finalX, finalY;
	// The current offset.
	private int currX, currY;

	private long startTime;
	private int duration;
	private float durationReciprocal;
	private float deltaX, deltaY;

	private final float physicalCoeff;
	private float deceleration;

	private static final int NUM_SAMPLES = 100;
	private static final int DEFAULT_DURATION = 250;
	private static final int SCROLL_MODE = 0;
	private static final int FLING_MODE = 1;

	public FlingScroller(Context context)
	{
		this(context, null);
	}

	public FlingScroller(Context context, Interpolator interpolator)
	{
		// Flywheel, which adds the current velocity to a new fling in the same direction, is on
		// when the app targets HONEYCOMB or later.
		this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
	}

	public FlingScroller(Context context, Interpolator interpolator, boolean flywheel)
	{
		this.interpolator = interpolator;
		// Density times 160 converts inches to pixels. Example: density 3 gives 480.
		physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
		deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
		this.flywheel = flywheel;
	}

	/**
	 * Set friction
	 */
	public final void setFriction(float friction)
	{
		deceleration = computeDeceleration(friction);
	}

	/**
	 * @param friction
	 *            the friction
	 * @return the deceleration
	 */
	private float computeDeceleration(float friction)
	{
		// Deceleration scales linearly with both friction and screen density.
		return 386.0878f * physicalCoeff * friction;
	}

	/**
	 * Is finished
	 *
	 * @return true for is finished
	 */
	public final boolean isFinished()
	{
		return finished;
	}

	/**
	 * Set finish status
	 *
	 * @param finished
	 *            the finished to set
	 */
	public final void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	/**
	 * Duration that this fling or scroll animate will take
	 *
	 * @return the duration
	 */
	public final int getDuration()
	{
		return duration;
	}

	/**
	 * Current X offset
	 *
	 * @return the currX
	 */
	public final int getCurrX()
	{
		return currX;
	}

	/**
	 * Current Y offset
	 *
	 * @return the currY
	 */
	public final int getCurrY()
	{
		return currY;
	}

	/**
	 * Returns the current velocity.
	 *
	 * @return The original velocity less the deceleration. Result may be negative.
	 */
	public float getCurrVelocity()
	{
		return velocity - deceleration * timePassed() / 2000.0f;
	}

	public final int getStartX()
	{
		return startX;
	}

	public final int getStartY()
	{
		return startY;
	}

	public final int getFinalX()
	{
		return finalX;
	}

	public final int getFinalY()
	{
		return finalY;
	}

	/**
	 * Call this when you want to know the new location. Returns false once the animation had already finished.
	 *
	 * @return false if the animation had already finished
	 */
	public boolean computeScrollOffset()
	{
		if (finished)
		{
			return false;
		}

		// Elapsed milliseconds since the current scroll or fling started.
		int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

		if (timePassed < duration)
		{
			switch (mode)
			{
			case SCROLL_MODE:
				float sc = timePassed * durationReciprocal;

				if (interpolator == null)
					sc = viscousFluid(sc);
				else
					sc = interpolator.getInterpolation(sc);

				currX = startX + Math.round(sc * deltaX);
				currY = startY + Math.round(sc * deltaY);
				break;
			case FLING_MODE:
				// Here timePassed < duration, so t is in [0, 1) and index is at most 99. index + 1
				// therefore stays inside the 101-entry table.
				final float t = (float) timePassed / duration;
				final int index = (int) (NUM_SAMPLES * t);

				float t_inf = (float) index / NUM_SAMPLES;
				float t_sup = (float) (index + 1) / NUM_SAMPLES;

				float d_inf = SPLINE_POSITION[index];
				float d_sup = SPLINE_POSITION[index + 1];

				// Linear interpolation between neighbouring samples. Example: t = 0.537 lies 70%
				// of the way from sample 53 to sample 54.
				float distanceCoef = d_inf + ((t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf));

				currX = startX + Math.round(distanceCoef * (finalX - startX));
				// Pin to minX <= currX <= maxX
				currX = Math.min(currX, maxX);
				currX = Math.max(currX, minX);

				currY = startY + Math.round(distanceCoef * (finalY - startY));
				// Pin to minY <= currY <= maxY
				currY = Math.min(currY, maxY);
				currY = Math.max(currY, minY);

				// A fling can finish before its duration once both clamped coordinates reach the
				// target.
				if (currX == finalX && currY == finalY)
				{
					finished = true;
				}
				break;
			}
		}
		else
		{
			// Once the duration has elapsed, the position snaps to the target.
			currX = finalX;
			currY = finalY;
			finished = true;
		}
		// Returns true on the frame that finishes, so the caller still draws the final position
		// once.
		return true;
	}

	/**
	 * Start scroll by providing a starting point (startX, startY), the distance that you want to scroll (dx, dy). The scroll will take place in 250ms.
	 *
	 * @param startX
	 *            start x offset
	 * @param startY
	 *            start y offset
	 * @param dx
	 *            scroll dx
	 * @param dy
	 *            scroll dy
	 */
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
	}

	/**
	 * Start scroll by providing a start point (startX, startY), the distance that you want to scroll (dx, dy) and the duration
	 *
	 * @param startX
	 *            start x offset
	 * @param startY
	 *            start y offset
	 * @param dx
	 *            scroll dx
	 * @param dy
	 *            scroll dy
	 * @param duration
	 *            event duration
	 */
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		mode = SCROLL_MODE;
		finished = false;
		this.duration = duration;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;
		finalX = startX + dx;
		finalY = startY + dy;
		deltaX = dx;
		deltaY = dy;
		// A duration of 0 never enters the interpolation branch; the first computeScrollOffset
		// jumps to the target.
		durationReciprocal = 1.0f / this.duration;
	}

	/**
	 * Start scroll based on a fling gesture. The distance travelled will depend on the initial velocity of the fling.
	 *
	 * @param startX
	 *            Starting point of the scroll (X).
	 * @param startY
	 *            Starting point of the scroll (Y).
	 * @param velocityX
	 *            Initial velocity of the fling (X) measured in pixels per second.
	 * @param velocityY
	 *            Initial velocity of the fling (Y) measured in pixels per second.
	 * @param minX
	 *            Minimum X value. The scroller will not scroll past this point.
	 * @param maxX
	 *            Maximum X value. The scroller will not scroll past this point.
	 * @param minY
	 *            Minimum Y value. The scroller will not scroll past this point.
	 * @param maxY
	 *            Maximum Y value. The scroller will not scroll past this point.
	 */
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
	{
		// Continue a scroll or fling in progress
		if (flywheel && !finished)
		{
			// A fling during a running motion adds that motion's current velocity. This happens
			// only when both axes keep their sign, so repeated flings speed up.
			float oldVel = getCurrVelocity();

			float dx = (finalX - this.startX);
			float dy = (finalY - this.startY);
			float hyp = (float) Math.sqrt(dx * dx + dy * dy);

			float ndx = dx / hyp;
			float ndy = dy / hyp;

			float oldVelocityX = ndx * oldVel;
			float oldVelocityY = ndy * oldVel;
			if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY))
			{
				velocityX += oldVelocityX;
				velocityY += oldVelocityY;
			}
		}

		mode = FLING_MODE;
		finished = false;

		float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

		this.velocity = velocity;
		// DECELERATION_RATE is about 2.7305. Example: velocity 4000 gives l = ln(2) ≈ 0.693, a
		// duration of about 1000 * e^(0.693 / 1.7305) ≈ 1492 ms, and a distance of about 800 *
		// e^(1.578 * 0.693) ≈ 2388 px.
		final double l = Math.log(START_TENSION * velocity / INFLEXION);
		duration = (int) (1000.0 * Math.exp(l / (DECELERATION_RATE - 1.0)));
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;

		// At zero velocity, log gives negative infinity, so duration and distance are 0 and the
		// fling ends at the start point on the next poll.
		float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
		float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

		int totalDistance = (int) (INFLEXION * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l));

		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;

		// The distance is split along the velocity direction and the target is clamped into the
		// given range.
		finalX = Math.round(totalDistance * coeffX) + startX;
		// Pin to minX <= finalX <= maxX
		finalX = Math.min(finalX, this.maxX);
		finalX = Math.max(finalX, this.minX);

		finalY = Math.round(totalDistance * coeffY) + startY;
		// Pin to minY <= finalY <= maxY
		finalY = Math.min(finalY, this.maxY);
		finalY = Math.max(finalY, this.minY);
	}

	/**
	 * Easing curve mapping 0..1 onto 0..1. viscousNormalize makes viscousFluid(1) exactly 1.
	 */
	static float viscousFluid(float x)
	{
		x *= viscousScale;
		if (x < 1.0f)
		{
			x -= (1.0f - (float) Math.exp(-x));
		}
		else
		{
			float start = 0.36787945f;// 1/e;
			x = 1.0f - (float) Math.exp(1.0f - x);
			x = start + x * (1.0f - start);
		}
		x *= viscousNormalize;
		return x;
	}

	/**
	 * These fields precede the static block in the source, so they are initialized before the
	 * spline table is built.
	 */
	private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
	private static float INFLEXION = 800.0f;
	private static float START_TENSION = 0.4f;
	private static float END_TENSION = 1.0f - START_TENSION;
	private static final float[] SPLINE_POSITION;

	private static float viscousScale;
	private static float viscousNormalize;

	static
	{

		SPLINE_POSITION = new float[NUM_SAMPLES + 1];

		float x_min = 0.0f;

		// For each time fraction alpha, this bisects for x where the time curve equals alpha, then
		// stores the position curve at that x.
		for (int i = 0; i <= NUM_SAMPLES; i++)
		{
			// x_min is not reset per sample. Alpha only grows and the time curve rises with x, so
			// the previous root is a valid lower bound.
			float alpha = (float) i / NUM_SAMPLES;

			float x_max = 1.0f;
			float x, tx, coef;
			while (true)
			{
				x = x_min + (x_max - x_min) / 2.0f;
				coef = 3.0f * x * (1.0f - x);
				tx = coef * ((1.0f - x) * START_TENSION + x * END_TENSION) + x * x * x;
				if (Math.abs(tx - alpha) < 1E-5)
					break;
				if (tx > alpha)
					x_max = x;
				else
					x_min = x;
			}
			SPLINE_POSITION[i] = coef + x * x * x;
		}
		// The last sample is forced to exactly 1 so a fling covers its full distance.
		SPLINE_POSITION[NUM_SAMPLES] = 1.0f;

		// This controls the viscous fluid effect (how much of it)
		float VISCOUS_FLUID_SCALE = 8.0f;

		viscousScale = VISCOUS_FLUID_SCALE;
		viscousNormalize = 1.0f;
		// viscousNormalize must be 1 during this call so it returns the raw value at 1 to
		// normalize by.
		viscousNormalize = 1.0f / viscousFluid(1.0f);
	}

	/**
	 * Stops the animation. Contrary to {@link #setFinished(boolean)}, aborting the animating cause the scroller to move to the final x and y position
	 */
	public void abortAnimation()
	{
		// Unlike setFinished, this moves the position to the target.
		currX = finalX;
		currY = finalY;
		finished = true;
	}

	/**
	 * Extend the scroll animation. This allows a running animation to scroll further and longer, when used with {@link #setFinalX(int)} or {@link #setFinalY(int)}.
	 *
	 * @param extend
	 *            Add a value to the event duration
	 */
	public void extendDuration(int extend)
	{
		int passed = timePassed();
		// The new total duration is the elapsed time plus extend. Only scroll mode reads
		// durationReciprocal.
		duration = passed + extend;
		durationReciprocal = 1.0f / duration;
		finished = false;
	}

	/**
	 * Returns the time elapsed since the beginning of the scrolling.
	 * 
	 * @return The elapsed time in milliseconds.
	 */
	public int timePassed()
	{
		return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
	}

	public void setFinalX(int newX)
	{
		finalX = newX;
		// Updating deltaX makes scroll mode interpolate toward the new target. Fling mode reads
		// finalX directly.
		deltaX = finalX - startX;
		finished = false;
	}

	public void setFinalY(int newY)
	{
		finalY = newY;
		deltaY = finalY - startY;
		finished = false;
	}

	public boolean isScrollingInDirection(float xvel, float yvel)
	{
		// A zero velocity on an axis matches only a zero distance on that axis.
		return !finished && Math.signum(xvel) == Math.signum(finalX - startX) && Math.signum(yvel) == Math.signum(finalY - startY);
	}

}
