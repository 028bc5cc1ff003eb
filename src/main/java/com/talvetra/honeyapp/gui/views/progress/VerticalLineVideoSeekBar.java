/*
 * A seek bar drawn as a 1 px vertical line at the progress position, which the user drags
 * horizontally to change progress. onTouchEvent turns drags into progress, repaints on the UI
 * thread, and reports seek states to the listener: 0 on down, 1 on move, 2 on up. notifyListener
 * throttles move reports to jumps larger than a tenth of max.
 */
package com.talvetra.honeyapp.gui.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarelio.location.device.LocationLogger;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.edit.seekbar.VideoSeekBar;

public class VerticalLineVideoSeekBar extends View implements VideoSeekBar {

	private static final int DEFAULT_VALUE = 1;
	private long max;
	private long progress;
	private Paint paint;
	private Paint highlightPaint;
	private boolean highlighted;
	private float lastTouchX = 0f;
	/**
	 * Progress last sent to the listener, used as the base for the tenth-of-max throttle.
	 */
	private long lastNotifiedProgress;
	private LocationLogger logger = new LocationLogger(VerticalLineVideoSeekBar.class);

	private VideoSeekBar.OnSeekChangeListener seekListener;

    Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			return false;
		}
	});
	
	public VerticalLineVideoSeekBar(Context context) {
		super(context);
        initPaints();
	}

	public VerticalLineVideoSeekBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
        initPaints();
	}

	public VerticalLineVideoSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initPaints();
	}

    private void initPaints() {
        paint = new Paint();
        highlightPaint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);

        highlightPaint.setColor(getResources().getColor(R.color.white));
        highlightPaint.setStyle(Paint.Style.FILL);

    }

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int progressLength = (int) ((progress / (max * 1.0F)) * width);
		// The line spans progressLength-1 to progressLength and is held at 0 on the left, e.g. max
		// 100, progress 25 and width 400 give 99..100.
		canvas.drawRect((progressLength - 1) > 0 ? progressLength - 1 : 0.0F, 0.0F, progressLength, height,
				highlighted ? highlightPaint : paint);
		canvas.restore();
	}


	@Override
	public void setMax(long max) {
		this.max = max;
	}

	@Override
	public void setProgress(long progress, int threadMode) {
		this.progress = progress ;
		switch (threadMode) {
			case 0:
				postInvalidate();
				break;
			case 1:
				invalidate();
				break;
		}
	}

	private void notifyListener(int state, long progress) {
		//每滑过1/10时当前的进度，触发一次消息
		if (seekListener != null) {
			// Down and up always notify, while a move notifies only when it lands more than max/10
			// from the last report, e.g. max 1000 needs a jump over 100; integer division makes
			// the limit 0 when max is below 10.
			if (state != 1 ||
					Math.abs(progress - lastNotifiedProgress) > max / 10) {
				seekListener.onSeekChange(state,progress);
				lastNotifiedProgress = progress;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Resetting lastTouchX to 0 makes the next move count as a first move.
				lastTouchX = 0;
				notifyListener(2,progress);
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = event.getX() - lastTouchX;
				long newProgress =0;
				// On a first move lastTouchX is 0, so deltaX equals the touch x and progress jumps
				// to that absolute position: x 250 on a 500 px view with max 10000 gives 5000.
				// This value is not clamped, and any later touch exactly at x 0 is also taken as a
				// first move.
				if (lastTouchX == 0 ) {
					newProgress =(long)((deltaX /(float) getMeasuredWidth()) * max) ;
				} else {
					// Later moves add the drag delta scaled to max. The result is clamped to
					// the range 0..max.
					newProgress = progress+(long)((deltaX /(float) getMeasuredWidth()) * max) ;
					newProgress = Math.max(0, Math.min(max, newProgress));
				}
				setProgress(newProgress,1);
				notifyListener(1, newProgress);
				// Saved so the next move measures its delta from here; e.g. moving on to x 300
				// then adds 1000.
				lastTouchX = event.getX();
				handled = true;
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchX =0;
				notifyListener(0,progress);
				handled = true;
				break;
			default:
				// Other actions, such as cancel, go to the View default handling.
				handled = super.onTouchEvent(event);
				break;
		}
		return handled;
	}

	@Override
	public void setOnSeekChangeListener(VideoSeekBar.OnSeekChangeListener l) {
		seekListener = l;
	}
}
