/*
 * Draws a horizontal slider: a thin background track, a filled part up to the current progress and
 * a thumb bitmap. Dragging records the touch x and leaves idle mode, and each draw then derives
 * the progress from that position, clamps it to between 0 and 1 and reports it to the listener.
 * setCurrentProgress sets the value from code and returns to idle mode, so touch no longer drives
 * it. The track ends thumbMargin before the right edge, which leaves room for the thumb.
 */
package com.talvetra.framework.view.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.framework.R;

public class BeautyLevelProgressBar extends View {

    protected int viewWidth;
    protected int viewHeight;
    protected int bgLineColor;
    protected int frontLineColor;
    protected float touchX;
    protected float progress;
    protected Paint bgPaint;
    protected Paint frontPaint;
    protected int lineHeight;
    protected Bitmap thumbBitmap;
    protected int thumbMargin;
    private ProgressListener progressListener;
    boolean idle = true;

    public BeautyLevelProgressBar(Context context) {
        super(context);
        init();
    }

    public BeautyLevelProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BeautyLevelProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public BeautyLevelProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Width takes the spec size for EXACTLY and AT_MOST and is 0 when UNSPECIFIED. Height uses the
     * spec size only for EXACTLY; otherwise it is 60 dp, so a wrap_content height gives 60 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY ||
                widthSpecMode == MeasureSpec.AT_MOST) {
            viewWidth = widthSpecSize;
        } else {
            viewWidth = 0;
        }


        if (heightSpecMode == MeasureSpec.AT_MOST ||
                heightSpecMode == MeasureSpec.UNSPECIFIED) {
            viewHeight = dipToPx(60);
        } else {
            viewHeight = heightSpecSize;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void init() {
        bgLineColor = getContext().getResources().getColor(R.color.color_progress_bg);
        frontLineColor = getContext().getResources().getColor(R.color.color_progress_front);
        lineHeight = dipToPx(2);

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.honey_seek_bar_img);
        // The slider loses this many pixels of width from the track, and the rest becomes the
        // track length used by the progress math and by drawing.
        thumbMargin = dipToPx(20);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgLineColor);

        frontPaint = new Paint();
        frontPaint.setAntiAlias(true);
        frontPaint.setColor(frontLineColor);

    }

    public void setmBgLineColor(int mBgLineColor) {
        bgLineColor = mBgLineColor;
        bgPaint.setColor(bgLineColor);
        invalidate();
    }

    public void setmFrontLineColor(int mFrontLineColor) {
        frontLineColor = mFrontLineColor;
        frontPaint.setColor(frontLineColor);
        invalidate();
    }

    /**
     * Rounds half away from zero. At density 2.75, 31 dp gives 85.25 + 0.5 = 85.75, which
     * truncates to 85, and -3 dp at density 1.5 gives -4.5 - 0.5 = -5.
     */
    private int dipToPx(int dip) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE updates the position, so a tap without movement leaves the progress
        // unchanged. Returning true for every event keeps the gesture on this view, so the MOVE
        // events keep arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                touchX = event.getX();
                idle = false;
                invalidate();
                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save and restore pair keeps any canvas state changes from these helpers out of later
        // drawing.
        canvas.save();

        updateProgress();

        drawProgressBar(canvas);
        drawThumb(canvas);


        canvas.restore();
    }

    /**
     * After a drag, idle stays false until setCurrentProgress is called. While it is false, every
     * draw recomputes progress from the last touch. The listener fires on every draw,
     * not only on change.
     */
    private void updateProgress() {
        if(!idle) {
            // Touch x is divided by the track length. For example, with a 300 px view and a 60 px
            // margin the track is 240 px, so a touch at 120 gives 0.5 and one at 300 gives 1.25,
            // which is then clamped to 1.
            progress = touchX / (viewWidth - thumbMargin);
        }

        // The clamping also covers values passed to setCurrentProgress, and it writes the clamped
        // value back into the field.
        if (progress > 1) {
            progress = 1;
        }
        if (progress < 0) {
            progress = 0;
        }

        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    private void drawProgressBar(Canvas canvas) {
//        画底线
        RectF rectBg = new RectF(0, viewHeight / 2 - lineHeight / 2, viewWidth - thumbMargin, viewHeight / 2 + lineHeight / 2);
        canvas.drawRect(rectBg, bgPaint);

//        画前面进度
        RectF rectFront = new RectF(0, viewHeight / 2 - lineHeight / 2, (viewWidth - thumbMargin) * progress, viewHeight / 2 + lineHeight / 2);
        canvas.drawRect(rectFront, frontPaint);
    }

    private void drawThumb(Canvas canvas) {
        // sw is the thumb width, and sc is half of it using integer division: 31 / 2 = 15 at
        // density 1.
        int sw = dipToPx(31);
        int sc = dipToPx(31) / 2;
        // The thumb is centred on the progress point and then moved a further 7 dp left. At
        // density 1, with a 300 px view, a 20 px margin and progress 0.5, this gives 280 * 0.5 -
        // 15 - 7 = 118, so the thumb spans 118 to 149.
        int sLeft = (int) ((viewWidth - thumbMargin) * progress) - sc - dipToPx(7);
        // Near zero progress the thumb is pinned at -7 dp, so it can stick out past the left edge
        // by that amount but no further.
        if (sLeft < 0) {
            sLeft = -dipToPx(7);
        }
        if (sLeft + sc > viewWidth - thumbMargin) {
            sLeft = viewWidth - thumbMargin;
        }
        int sRight = sLeft + sw;
        int sTop = 0;
        int sBottom = viewHeight;
        // The bitmap is scaled into a 31 dp wide box that fills the full view height.
        canvas.drawBitmap(thumbBitmap, null, new RectF(sLeft, sTop, sRight, sBottom), null);
    }

    /**
     * The listener is called from onDraw, on every redraw, with the clamped progress.
     */
    public void setmUpdateProgess(ProgressListener mUpdateProgess) {
        this.progressListener = mUpdateProgess;
    }

    /**
     * The value is not clamped here; it is clamped and reported at the next draw, which the
     * invalidate call schedules.
     */
    public void setCurrentProgress(float progress) {
        this.progress = progress;
        idle = true;
        invalidate();
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

}
