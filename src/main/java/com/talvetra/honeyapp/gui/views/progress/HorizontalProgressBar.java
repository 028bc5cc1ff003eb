/*
 * Fills a horizontal bar from the left in proportion to progress over max, on top of a background
 * colour, for display only. setProgress stores the value and repaints either from any thread or
 * directly on the UI thread.
 */
package com.talvetra.honeyapp.gui.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.edit.seekbar.VideoSeekBar;

public class HorizontalProgressBar extends View implements VideoSeekBar {

	private static final int DEFAULT_VALUE = 1;
	private long max;
	private long progress;
	private Paint frontPaint;
	private Paint highlightPaint;
	private boolean highlighted;

	private VideoSeekBar.OnSeekChangeListener seekListener;

    private int backColor;

    Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			return false;
		}
	});
	
	public HorizontalProgressBar(Context context) {
		super(context);
        initPaints();
	}

	public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
        initPaints();
	}

	public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initPaints();
	}

    private void initPaints() {
        frontPaint = new Paint();
        highlightPaint = new Paint();

        setBackgroundColor(getResources().getColor(R.color.transparent));

        frontPaint.setColor(getResources().getColor(R.color.white));
        frontPaint.setStyle(Paint.Style.FILL);

        highlightPaint.setColor(getResources().getColor(R.color.white));
        highlightPaint.setStyle(Paint.Style.FILL);

        // Default background drawn under the bar; setBackGroundColor replaces it.
        backColor = getResources().getColor(R.color.white20alpha);

    }

    public void setFrontGroundColor(int color) {
        frontPaint.setColor(color);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Width times progress/max, e.g. progress 30 of max 120 on a 400 px view gives 100 px;
		// with max 0 and progress 0 the NaN casts to 0.
		int progressLength = (int) ((progress / (max * 1.0F)) * width);
		// Fills the whole view with backColor first, so the part to the right of the bar shows it.
		canvas.drawColor(backColor);
		canvas.drawRect(0.0F, 0.0F, progressLength, height, highlighted ? highlightPaint : frontPaint);
		canvas.restore();
	}

    public void setBackGroundColor(int backGroundColor) {
        backColor = backGroundColor;
    }

	@Override
	public void setMax(long max) {
		this.max = max;
	}

	/**
	 * Mode 0 uses postInvalidate, which can be called from any thread; mode 1 uses invalidate, for
	 * the UI thread; any other mode stores progress without a repaint.
	 */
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

	@Override
	public void setOnSeekChangeListener(VideoSeekBar.OnSeekChangeListener l) {
		seekListener = l;
	}
}
