/*
 * Draws upload progress as a bar filled from the left, its width set by progress over max, in a
 * pink progress paint over a gray track paint. It takes no touch input; setProgress stores the
 * value and repaints from any thread (mode 0) or from the UI thread (mode 1).
 */
package com.talvetra.honeyapp.gui.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.edit.seekbar.VideoSeekBar;

public class VideoUploadProgressBar extends View implements VideoSeekBar {

	private static final int DEFAULT_VALUE = 1;
	private long max;
	private long progress;
	private Paint progressPaint;
    private Paint highlightPaint;
    private Paint trackPaint;


    private boolean highlighted;

    private VideoSeekBar.OnSeekChangeListener seekListener;

    Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			return false;
		}
	});
	
	public VideoUploadProgressBar(Context context) {
		super(context);
        initPaints();
	}

	public VideoUploadProgressBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
        initPaints();
	}

	public VideoUploadProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        initPaints();
	}

    private void initPaints() {
        progressPaint = new Paint();
        highlightPaint = new Paint();
        trackPaint = new Paint();

        progressPaint.setColor(getResources().getColor(R.color.honey_video_share_pink));
        trackPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.FILL);

        highlightPaint.setColor(getResources().getColor(R.color.white));
        highlightPaint.setStyle(Paint.Style.FILL);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// E.g. progress 50 of max 200 on a 600 px view gives 150 px; the float division keeps the
		// fraction before the result is truncated.
		int progressLength = (int) ((progress / (max * 1.0F)) * width);
		// The track is drawn first so the progress fill lands on top of it.
		canvas.drawRect(0.0F, height - 1, width, 1.0F, trackPaint);

		// Filled with highlightPaint when highlighted is set, and otherwise with progressPaint.
		canvas.drawRect(0.0F, 0.0F, progressLength, height, highlighted ? highlightPaint : progressPaint);
		canvas.restore();
	}


	@Override
	public void setMax(long max) {
		this.max = max;
	}

	@Override
	public void setProgress(long progress, int threadMode) {
		// Any mode other than 0 or 1 stores progress without scheduling a redraw.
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
