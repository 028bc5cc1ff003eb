/*
 * Vertical slider over a [min, max] range: the vertical centre stands for the range's middle
 * value, the top for max and the bottom for min. A filled segment is drawn from the centre to the
 * thumb. A touch moves the thumb, calculateProgress turns its y into a progress rounded to
 * hundredths and snapped to the ends, and the listener hears each change and the lift of the
 * finger. setRange sets the scale and centre that onSizeChanged and setProgress use to map a
 * progress back to a y.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;

public class VerticalSeekBar extends View {
    Paint paint;
    Rect rect;
    /**
     * Width in px of the drawn track.
     */
    int barWidth = DeviceInfoUtil.dipToPx(3.0F);
    /**
     * Serves as the margin at both ends of the track and as the thumb's radius.
     */
    int padding = DeviceInfoUtil.dipToPx(8.0F);
    /**
     * Y of the thumb's centre in view pixels; it ranges from padding at max down to viewHeight -
     * padding at min.
     */
    int thumbY;
    int viewHeight, viewWidth;
    /**
     * Half the range's span, so that max or min is one usable half-height away from the centre.
     */
    float scale = 1;
    float minValue = -1, maxValue = 1, centerValue = 0;
    SeekBarChangedListener listener;
    float progress;

    public VerticalSeekBar(Context context) {
        super(context);
        initPaint();
    }

    public VerticalSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VerticalSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = 21)
    public VerticalSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new Rect();
    }

    /**
     * With AT_MOST on a side, that side falls back to 50 dp wide or 100 dp tall; otherwise the
     * spec size is used. 2 * padding is then added to the height in every case, so an exact 200 px
     * height with a 24 px padding is measured as 248 px.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int suggestedW = DeviceInfoUtil.dipToPx(50.0F);
        int suggestedH = DeviceInfoUtil.dipToPx(100.0F);

        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            width = suggestedW;
            height = suggestedH;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = suggestedW;
            height = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            width = widthSpecSize;
            height = suggestedH;
        } else {
            width = widthSpecSize;
            height = heightSpecSize;
        }

        setMeasuredDimension(width, height + padding * 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: h 248, padding 24, range -1 to 1, so the usable half-height is 100 and progress
        // 0.5 gives (0 - 0.5) / 1 * 100 + 124 = 74.
        viewWidth = w;
        viewHeight = h;
        // The thumb is placed for the stored progress; the vertical centre stands for centerValue.
        thumbY = (int) ((centerValue - progress) / scale * (viewHeight / 2 - padding) + viewHeight / 2);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFFFFFFF);
        rect.left = (viewWidth - barWidth) / 2;
        rect.top = padding;
        rect.right = (viewWidth - barWidth) / 2 + barWidth;
        rect.bottom = viewHeight - padding;
        canvas.drawRect(rect, paint);

        paint.setColor(0xFFF83098);
        // The filled segment runs downward from the centre when the thumb is below it and upward
        // to the centre when the thumb is above it.
        if (thumbY > viewHeight / 2) {
            rect.left = (viewWidth - barWidth) / 2;
            rect.top = viewHeight / 2;
            rect.right = (viewWidth - barWidth) / 2 + barWidth;
            rect.bottom = thumbY;
        } else {
            rect.left = (viewWidth - barWidth) / 2;
            rect.top = thumbY;
            rect.right = (viewWidth - barWidth) / 2 + barWidth;
            rect.bottom = viewHeight / 2;
        }
        canvas.drawRect(rect, paint);

        // The thumb is drawn white only when it sits exactly on the centre; anywhere else it takes
        // the fill colour.
        if (thumbY == viewHeight / 2) {
            paint.setColor(0xFFFFFFFF);
        } else {
            paint.setColor(0xFFF83098);
        }
        canvas.drawCircle(viewWidth / 2, thumbY, padding, paint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The raw touch y is taken as the thumb position; calculateProgress may then move
                // it to an end if the value passes max or min.
                thumbY = (int) event.getY();
                // Progress and end snapping are recomputed here; the listener is told when set.
                calculateProgress(thumbY);
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchEnd();
                }
                break;
        }
        // Every event is consumed and triggers a redraw, including actions not handled above.
        invalidate();
        return true;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The value is rounded and clamped as it is for a touch, but the listener is not called;
     * before the first layout, onSizeChanged later re-places the thumb from the stored progress.
     */
    public void setProgress(float pro) {
        thumbY = (int) ((centerValue - pro) / scale * (viewHeight / 2 - padding) + viewHeight / 2);
        calculateProgress(thumbY);
        invalidate();
    }

    /**
     * Inverse of the y mapping: with h 248, padding 24 and range -1 to 1, y 74 gives pos (74 -
     * 124) / 100 * 1 = -0.5, so progress is 0.5.
     */
    private float calculateProgress(int currtent) {
        float pos = (float) (currtent - viewHeight / 2) / (viewHeight / 2 - padding) * scale;
        progress = -pos + centerValue;
        // Rounds to two decimals; for example 0.5049 becomes 50 / 100 = 0.5.
        progress = (float) Math.round(progress * 100) / 100;
        // At or beyond an end, both the value and the thumb snap to that end, so a drag past the
        // track holds there.
        if (progress >= maxValue) {
            thumbY = padding;
            progress = maxValue;
        } else if (progress <= minValue) {
            thumbY = viewHeight - padding;
            progress = minValue;
        }
        return progress;
    }

    /**
     * Arguments come as max, then min; for example setRange(100, 0) gives scale 50 and sets both
     * centre and progress to 50, and the thumb is re-placed on the next setProgress or size
     * change.
     */
    public void setRange(float max, float min) {
        minValue = min;
        maxValue = max;
        scale = (max + min) / 2 - min;
        centerValue = progress = (max + min) / 2;
    }

    public void setOnSeekBarChangedListener(SeekBarChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Called on every press or drag step with the new progress, and once when the finger lifts.
     */
    public interface SeekBarChangedListener {
        void onProgressChanged(float progress);

        void onTouchEnd();
    }
}
