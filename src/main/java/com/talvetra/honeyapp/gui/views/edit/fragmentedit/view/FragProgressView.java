/*
 * A frame layout that holds a one-dip white line marking the playback position over a clip strip,
 * and lets the user drag that line to seek. setTime places the line at time divided by (cut
 * duration × speed), times the measured width. The touch handler moves the line with the finger
 * and reports a fraction and a time to the SeekListener on every move and again on release.
 * progressX is the committed x that both paths share: a drag starts from it and writes it back on
 * release. The touch handler reads the clip at ACTION_DOWN without a null check, so setModel must
 * come before the line can be touched.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view;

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
import android.widget.FrameLayout;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.HitAreaDelegate;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;

public class FragProgressView extends FrameLayout {
    private SeekListener seekListener;
    float scale = 1.0F;
    /*
     * 滑块的位置
     */
    private int progressX = 0;
    TaggedLogger logger = new TaggedLogger(this);
    /**
     * The visible one-dip line, which is also the view that receives touches.
     */
    View touchArea;

    /**
     * Stays null until updateHitArea runs, so setTime and the release step check it before moving
     * it.
     */
    HitAreaDelegate hitArea;
    com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.FragProgressView.TouchHandler touchHandler;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and setTime is ignored while it is
     * set.
     */
    boolean dragging = false;
    boolean paused = false;
    VideoClip clip;

    public FragProgressView(@NonNull Context context) {
        super(context);
        init();
    }

    public FragProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FragProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FragProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        touchArea = new View(getContext());
        touchArea.setBackgroundColor(Color.WHITE);
        // The line sits at the left edge at full height and is moved only through translationX,
        // never through layout.
        addView(touchArea, new LayoutParams(DeviceInfoUtil.dipToPx(1.0F), LayoutParams.MATCH_PARENT));

        touchHandler = new TouchHandler();
        touchArea.setOnTouchListener(touchHandler);
        touchArea.setClickable(true);
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void hide() {
        touchArea.setVisibility(GONE);
        touchArea.setClickable(false);
    }

    public void show() {
        touchArea.setVisibility(VISIBLE);
        touchArea.setClickable(true);
    }

    /**
     * Only becoming VISIBLE rebuilds the hit area. The rebuild is posted, so the line's hit rect
     * is read on a later message, after layout has had a chance to run.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateHitArea();
                }
            });
        }
    }

    /**
     * Widens the touchable area of the thin progress line on both sides.
     */
    private void updateHitArea() {
        Rect delegateArea = new Rect();
        touchArea.getHitRect(delegateArea);
        // Example: at density 3, a line spanning 0..3 px gets a touch rect of -90..93.
        delegateArea.left -= DeviceInfoUtil.dipToPx(30.0F);
        delegateArea.right += DeviceInfoUtil.dipToPx(30.0F);

        hitArea = new HitAreaDelegate(delegateArea, touchArea);

        setTouchDelegate(hitArea);
    }

    public void setModel(VideoClip mClip) {
        this.clip = mClip;
    }

    public void setScale(float mScale) {
        this.scale = mScale;
    }

    /** The line follows playback again (the player plays). */
    public void startProgress() {
        paused = false;
    }

    /** The line stays where the player paused. */
    public void pauseProgress() {
        paused = true;
    }

    public void setTime(int time) {
        // Playback updates are ignored while the finger holds the line, so they don't pull it away
        // mid-drag, and while paused. With no clip there is no duration to scale by.
        if (dragging || paused || clip == null) {
            return;
        }
        // Same formula the touch handler uses at ACTION_DOWN, so a playback time and a dragged
        // position share one scale. Example: cut 10000, speed 1, time 2500, width 800 gives
        // progress 0.25 and x 200.
        int duration = (int) (clip.getCutDuration() * clip.getSpeed());
        float progress = time / (float)duration;
        // Before the first measure the width is 0, which keeps x at 0.
        int width = getMeasuredWidth() ;
        int x = (int) (progress * width);
        // Moves the widened touch area along with the line so it stays centred on it.
        if (hitArea != null) {
            hitArea.setOffset(x, 0);
        }
        progressX = x;
        touchArea.setTranslationX(x);
    }

    /**
     * Works in raw screen coordinates, so translating the line under the finger does not shift the
     * reference point.
     */
    private class TouchHandler implements OnTouchListener {
        float downX;
        float downY;
        float deltaX;
        float newX;
        int duration = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The duration is taken once per gesture and used for every report until
                    // release.
                    duration = (int) (clip.getCutDuration() * clip.getSpeed());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    deltaX = 0;
                    // Resetting newX means a tap with no move still reports the current position
                    // on release.
                    newX = progressX;
                    logger.debug((Object) ("dev:x = " + downX + " ,  y = " + downY + " down"));
                    dragging = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    deltaX = event.getRawX() - downX;
                    // Clamped to 0..width. Example: progressX 200, scale 1, finger moved -250
                    // gives max(0, -50) = 0.
                    newX = Math.min(Math.max(0, progressX + deltaX / scale), getMeasuredWidth());
                    touchArea.setTranslationX(newX);

                    if (seekListener != null) {
                        // Fraction is newX/width and time is duration × fraction. Example: width
                        // 800, newX 400, duration 10000 gives 0.5 and 5000.
                        seekListener.onProgress(newX / getMeasuredWidth(), (int) (duration * (newX / getMeasuredWidth())));
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // progressX is only committed on release or cancel. Every move recomputes from
                    // the value it had at ACTION_DOWN.
                    progressX = (int) Math.min(Math.max(0, progressX + deltaX / scale), getMeasuredWidth());
                    if (hitArea != null) {
                        hitArea.setOffset(progressX, 0);
                    }

                    if (seekListener != null) {
                        // On release, onProgress is called once more before onProgressEnd, both
                        // with the same values.
                        seekListener.onProgress(newX / getMeasuredWidth(), (int) (duration * (newX / getMeasuredWidth())));
                        seekListener.onProgressEnd(newX / getMeasuredWidth(), (int) (duration * (newX / getMeasuredWidth())));
                    }

                    dragging = false;
                    break;
            }
            // Consuming every event keeps the rest of the gesture going to this line.
            return true;
        }
    }

    /**
     * progress is a 0..1 fraction of the width. time is that fraction of the duration taken at
     * ACTION_DOWN.
     */
    public interface SeekListener {
        void onProgress(float progress, int time);

        void onProgressEnd(float progress, int time);
    }
}
