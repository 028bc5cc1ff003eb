/*
 * Playback-position bar for a BlockModel: a 1 dp white line that moves across the view's width and
 * can be dragged to seek. setTime places the line from a playback time and skips updates while a
 * drag is in progress. The touch listener moves the line by finger and reports the fraction and
 * time in ms to a SeekListener. progressX holds the resting position both paths share, and a touch
 * delegate widened by 30 dp each side is rebuilt whenever the view becomes visible.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvetra.framework.log.DebugLogger;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;

public class FragProgressView extends FrameLayout {
    View touchArea;
    ProgressTouchListener touchListener;
    ProgressTouchDelegate touchDelegate;
    private SeekListener seekListener;
    BlockModel model;
    float scale = 1.0f;
    /**
     * Line position in pixels where the last drag ended or setTime last placed it; each drag
     * starts from here.
     */
    private int progressX = 0;
    DebugLogger logger = new DebugLogger(this);
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; setTime ignores calls meanwhile.
     */
    boolean dragging = false;

    public FragProgressView(@NonNull Context context) {
        super(context);
        initTouch();
    }

    public FragProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouch();
    }

    public FragProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouch();
    }

    public FragProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTouch();
    }

    private void initTouch() {
        touchArea = new View(getContext());
        touchArea.setBackgroundColor(Color.WHITE);

        addView(touchArea, new LayoutParams(AppContext.dp2px(1), ViewGroup.LayoutParams.MATCH_PARENT));
        touchListener = new ProgressTouchListener();
        touchArea.setOnTouchListener(touchListener);
        touchArea.setClickable(true);
    }


    public void setSeekListener(SeekListener l) {
        this.seekListener = l;
    }


    public void hideTouchArea() {
        touchArea.setVisibility(View.GONE);
        touchArea.setClickable(false);
    }

    public void showTouchArea() {
        touchArea.setVisibility(View.VISIBLE);
        touchArea.setClickable(true);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Posted so the hit rect is read on a later pass of the queue, not during the
            // visibility change.
            post(new Runnable() {
                @Override
                public void run() {
                    updateTouchDelegate();
                }
            });
        }
    }

    private void updateTouchDelegate() {
        /**
         * 把touchArea的点击区域左右各扩大30dp
         */
        Rect delegateArea = new Rect();
        // getHitRect includes the current translation, so the delegate area surrounds the line
        // where it sits now.
        touchArea.getHitRect(delegateArea);
        delegateArea.left -= AppContext.dp2px(30);
        delegateArea.right += AppContext.dp2px(30);
        touchDelegate = new ProgressTouchDelegate(delegateArea, touchArea);
        this.setTouchDelegate(touchDelegate);

    }

    public void setModel(BlockModel model) {
        this.model = model;
    }

    public void setScale(float newScale) {
        this.scale = newScale;
    }

    public void setTime(int time) {
        if (dragging || model == null) {
            return;
        }

        // Effective length in ms at the model's speed; e.g. 10000 ms at speed 2 gives 5000, so
        // time 2500 yields progress 0.5 and, on a 600 px wide view, x = 300.
        int duration = (int) (model.getDuration() / model.getSpeed());
        float progress = time * 1.0f / duration;
        int width = getMeasuredWidth();
        int x = (int) (width * progress);
        if (touchDelegate != null) {
            touchDelegate.setOffset(x, 0);
        }
        //保存位置，作为下次拖动的起点
        progressX = x;
        touchArea.setTranslationX(x);
    }

    private class ProgressTouchListener implements OnTouchListener {
        float downX, downY;
        float deltaX;
        float currentX;
        int durationMs = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Reads the model, so setModel must have been called before the line can be
                    // touched.
                    durationMs = (int) (model.getDuration() / model.getSpeed());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    deltaX = 0;
                    currentX = progressX;
                    logger.debug((Object) ("zmk:x = " + downX + " ,  y = " + downY + " down"));
                    dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = event.getRawX() - downX;
                    // Raw coordinates keep the line's own movement under the finger out of the
                    // delta; the result is clamped to 0..width.
                    currentX = Math.min(Math.max(0, progressX + deltaX / scale), getMeasuredWidth());
                    touchArea.setTranslationX(currentX);
                    if (seekListener != null) {
                        // Progress is the fraction of width and time is that fraction of
                        // durationMs; e.g. x 150 of 600 with 5000 ms gives 0.25 and 1250.
                        seekListener.onSeek(currentX / getMeasuredWidth(), (int) (currentX / getMeasuredWidth() * durationMs));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the new resting position from the last move's delta, clamped as
                    // during the move.
                    progressX = (int) Math.min(Math.max(0, progressX + deltaX / scale), getMeasuredWidth());
                    if (touchDelegate != null) {
                        touchDelegate.setOffset(progressX, 0);
                    }
                    if (seekListener != null) {
                        // onSeek is sent once more before onSeekEnd, both with the final position.
                        seekListener.onSeek(currentX / getMeasuredWidth(), (int) (currentX / getMeasuredWidth() * durationMs));
                        seekListener.onSeekEnd(currentX / getMeasuredWidth(), (int) (currentX / getMeasuredWidth() * durationMs));
                    }
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel leaves progressX unchanged, so the next drag starts from the old spot
                    // even though the line stays where it was dragged.
                    dragging = false;
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this listener.
            return true;
        }
    }

    public interface SeekListener {
        void onSeek(float progress, int time);

        void onSeekEnd(float progress, int time);
    }
}
