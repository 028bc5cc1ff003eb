/*
 * Implements a record button view that tells a short tap apart from a long record press and
 * animates both. A touch-down starts a background thread that, every 60 ms, hands the elapsed
 * press time to a Handler and asks for a redraw. onDraw picks a ring and timer rendering from the
 * current state, then steps a bounce animation that carries the view back to where it sat at the
 * first accepted touch. Record progress comes in from outside through setRecordTime, and that
 * value, not the press length, decides between tap and recording. Every state change goes through
 * setState, which starts or ends the thread and notifies the StateChangedListener.
 */
package com.dorviria.surfaceanimation.gui.screen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.dorviria.surfaceanimation.gui.screen.drawer.ButtonRingDrawer;
import com.dorviria.surfaceanimation.gui.screen.drawer.RecordTimeDrawer;

/**
 * The STATE_ values form a state machine. IDLE goes to PRESSED on touch-down, and PRESSED goes to
 * RECORDING once recordTime passes LONG_PRESS_TIME_MS. Lifting the finger leads to TAP_UP or
 * RELEASED depending on recordTime. TAP_UP returns to PRESSED on another touch, or goes to
 * RELEASED once recordTime passes the threshold, and RELEASED becomes IDLE 600 ms later.
 */
public class VideoRecordProgressButton extends ImageView {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_TAP_UP = 3;
    public static final int STATE_RELEASED = 4;

    /**
     * Scales the bounce return and the drag-offset fade, and sets how long RELEASED lasts before
     * the thread moves to IDLE.
     */
    private static final int ANIMATION_DURATION_MS = 600;
    /**
     * Touches within this many ms of lastResetTime make isEnabled false, so they fall through to
     * ImageView.
     */
    private static final int ENABLE_DELAY_MS = 300;
    private static final String TAG = "RecordButton";
    /**
     * Compared with recordTime, which callers supply, not with how long the finger is down; e.g. a
     * 5 s hold with recordTime still at 2000 ends as TAP_UP.
     */
    public static final long LONG_PRESS_TIME_MS = 3000;
    private static final int STATE_NONE = 0;
    private static final int STATE_START = 1;
    private PointF touchDownPoint;
    private Paint paint;
    /**
     * Latched on the first enabled touch and used as the home point for resets, drag offsets and
     * the bounce return.
     */
    private Point originalPosition;
    /**
     * Position at the moment of entering TAP_UP or RELEASED; the return animation starts here and
     * clears it once finished.
     */
    private Point releasePosition;
    private long recordTime = 0, pressStartTime = 0, releaseTime = 0, returnStartTime = 0;
    private int state = STATE_IDLE;
    /**
     * Guards only the check-and-set in setState, which both the UI thread and the animation thread
     * call.
     */
    private final Object stateLock = new Object();
    ButtonRingDrawer ringDrawer;
    RecordTimeDrawer timeDrawer;
    Thread animateThread;
    private StateChangedListener stateListener;
    private Bitmap snapshot;

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
    }

    /**
     * Press duration in ms after which a tick forces finishPress and touches are ignored; at
     * Long.MAX_VALUE neither triggers.
     */
    private long autoStopTime = Long.MAX_VALUE;

    public VideoRecordProgressButton(Context context) {
        super(context);
        initDrawers();
    }

    public VideoRecordProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawers();
    }

    public VideoRecordProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawers();
    }

    private long lastResetTime = 0;

    /**
     * Creates the thread lazily and afterwards returns the cached one, even if it has finished.
     * Because a Java Thread cannot be started twice, callers that need a fresh one null
     * animateThread first.
     */
    private Thread getAnimateThread() {
        if (animateThread == null) {
            animateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 绘制
                    while (VideoRecordProgressButton.this.state != STATE_IDLE) {
                        // E.g. a release at t=1000 ms means the first pass after t=1600 ms sets
                        // IDLE and ends the loop.
                        if (state == VideoRecordProgressButton.this.STATE_RELEASED && System.currentTimeMillis() - releaseTime > ANIMATION_DURATION_MS) {
                            setState(STATE_IDLE);
                            break;
                        }

                        // Progress that crosses the threshold after a tap completes as a release,
                        // so TAP_UP never reaches RECORDING.
                        if (state == VideoRecordProgressButton.this.STATE_TAP_UP && recordTime > LONG_PRESS_TIME_MS) {
                            setState(STATE_RELEASED);
                        }

                        // Ticks carry time since the first touch-down, which a re-press from
                        // TAP_UP does not reset.
                        if (state != STATE_IDLE && state != STATE_RELEASED) {
                            long touchTime = System.currentTimeMillis() - pressStartTime;
                            dispatchRecordTime(touchTime);
                        }
                        lastAnimateTime = System.currentTimeMillis();

                        // This runs on the worker thread, hence postInvalidate rather than
                        // invalidate.
                        postInvalidate();

                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return animateThread;
    }

    private void initDrawers() {
        // 画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 按钮光圈绘类
        ringDrawer = new ButtonRingDrawer(getContext());
        // 按钮计时显示绘类
        timeDrawer = new RecordTimeDrawer(getContext());
    }

    /**
     * The thread, dispatchRecordTime and finishPress compare this value with LONG_PRESS_TIME_MS,
     * and onDraw prints it.
     */
    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getButtonState() {
        return state;
    }

    /**
     * Moves the view back to its latched home position and makes it opaque. It then resets state,
     * which also starts the ENABLE_DELAY_MS lockout.
     */
    public void resetPosition() {
        if (originalPosition != null) {
            setX(originalPosition.x);
            setY(originalPosition.y);
        }
        setAlpha(1);
        resetState();
    }

    private long lastDrawTime = 0;
    private long lastAnimateTime = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        lastDrawTime = System.currentTimeMillis();
        switch (state) {
            case STATE_PRESSED:
            case STATE_TAP_UP: {
                timeDrawer.setRecording(false);
                // 绘制按钮周围的进度条
                long startAnimTime = System.currentTimeMillis() - pressStartTime;
                // Ring progress follows the time since touch-down.
                ringDrawer.draw(canvas, startAnimTime);
                // 显示已经录制的时间
                timeDrawer.draw(canvas, recordTime);
            }
            break;
            case STATE_RECORDING: {
                timeDrawer.setRecording(true);
                // 切换成光圈遮罩
                long touchTime = ringDrawer.getAnimationDuration();
                // Passing the drawer's full duration holds the ring on its end frame for the whole
                // recording.
                ringDrawer.draw(canvas, touchTime);
                // 显示时间遮罩
                timeDrawer.draw(canvas, recordTime);
            }
            break;
            case STATE_RELEASED: {
                // 释放按钮,实现收缩动画
                timeDrawer.setRecording(false);
                timeDrawer.draw(canvas, 0);
                // 绘制缩放动画
                long touchTime = ringDrawer.getAnimationDuration() - (System.currentTimeMillis() - releaseTime);
                // Counting down plays the ring backwards; e.g. with a 500 ms duration, 200 ms
                // after release it draws frame 300, and from 500 ms on it stays at 0.
                if (touchTime <= 0) touchTime = 0;

                ringDrawer.draw(canvas, touchTime);

                setAlpha(1);
                setVisibility(VISIBLE);
            }
            break;
            default:
                // IDLE renders the resting ring once into a bitmap sized to this canvas and shows
                // it as the image; later idle frames reuse that bitmap.
                if (snapshot == null) {
                    timeDrawer.setRecording(false);
                    snapshot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas newCanvas = new Canvas(snapshot);
                    ringDrawer.draw(newCanvas, 0);
                    setImageBitmap(snapshot);
                }
                super.onDraw(canvas);
        }

        // Runs after every state's drawing, so the return animation advances only as redraws
        // arrive.
        updateReturnAnimation();
    }

    /**
     * Both points must be set. The bounce move applies in RELEASED and IDLE, and the listener
     * report applies in RELEASED and TAP_UP.
     */
    private void updateReturnAnimation() {
        if (releasePosition != null && originalPosition != null) {
            int dx = releasePosition.x - originalPosition.x, dy = releasePosition.y - originalPosition.y;
            if (state == STATE_RELEASED || state == STATE_IDLE) {
                // Progress is time since release over 600 ms, clamped to [0,1]. After resetState
                // zeroes releaseTime the ratio clamps to 1, so the view snaps home and
                // releasePosition is cleared.
                float interp = (System.currentTimeMillis() - releaseTime) / (float) ANIMATION_DURATION_MS;
                if (interp <= 0) interp = 0;
                if (interp >= 1) interp = 1;
                BounceInterpolator interpolated = new BounceInterpolator();
                float val = interpolated.getInterpolation(interp);
                setX(releasePosition.x - dx * val);
                setY(releasePosition.y - dy * val);
                if (interp == 1) {
                    releasePosition = null;
                }
            }
            if ((state == STATE_RELEASED || state == STATE_TAP_UP) && stateListener != null) {
                float interp = (System.currentTimeMillis() - returnStartTime) / (float) ANIMATION_DURATION_MS;

                // The vertical offset fades to zero at two thirds of the duration; e.g. 200 ms
                // after returnStartTime the factor is 1 - 1.5 * 0.333 = 0.5, and from 400 ms on it
                // is 0.
                stateListener.onDragOffset(getX() - originalPosition.x, Math.max(1 - 1.5f * interp, 0f) * dy);
            }
        }
    }

    /**
     * Runs on the animation thread. It may promote PRESSED to RECORDING, and it hands the tick to
     * uiHandler so the listener call and the auto-stop check run on the handler's thread.
     */
    public void dispatchRecordTime(long touchTime) {
        if (recordTime > LONG_PRESS_TIME_MS) setState(VideoRecordProgressButton.this.STATE_RECORDING);
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        msg.obj = touchTime;
        uiHandler.sendMessage(msg);
    }

    public Point getOriginalPosition() {
        return originalPosition;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && System.currentTimeMillis() - lastResetTime >= ENABLE_DELAY_MS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Home is latched once, from the first accepted touch; resetPosition and all drag offsets
        // refer to it.
        if (originalPosition == null) originalPosition = new Point((int) getX(), (int) getY());
        // Touches during a release, or after autoStopTime since press start, bypass the state
        // machine.
        if ((pressStartTime != 0 && System.currentTimeMillis() - pressStartTime > autoStopTime) || state == STATE_RELEASED)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A fresh press stamps pressStartTime. A touch during TAP_UP re-enters PRESSED but
                // keeps the old stamp, so the ring and the ticks continue.
                if (state == STATE_IDLE) {
                    touchDownPoint = new PointF(event.getX(), event.getY());
                    pressStartTime = System.currentTimeMillis();
                    setState(STATE_PRESSED);
                } else if (state == STATE_TAP_UP) {
                    touchDownPoint = new PointF(event.getX(), event.getY());
                    setState(STATE_PRESSED);
                }
            }
            // Returning true on down is what delivers the following MOVE and UP events.
            return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                finishPress();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Event coordinates are relative to the view, so after the view moves by dx the
                // finger sits near touchDownPoint again, and each MOVE applies only the new
                // increment.
                float dx = event.getX() - touchDownPoint.x, dy = event.getY() - touchDownPoint.y;
                if (stateListener != null && (state == STATE_PRESSED || state == STATE_RECORDING)) {
                    setX(getX() + dx);
                    setY(getY() + dy);
                    stateListener.onDragOffset(getX() - originalPosition.x, getY() - originalPosition.y);
                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * setEnabled(false) keeps super.isEnabled false until setEnabled(true) is called; the
     * timestamp adds a 300 ms lockout counted from this call.
     */
    public void disableBriefly() {
        lastResetTime = System.currentTimeMillis();
        setEnabled(false);
    }

    /**
     * Handles lift, cancel and auto-stop. Calls made in RELEASED or IDLE do nothing.
     */
    private void finishPress() {
        if (state == STATE_RELEASED || state == STATE_IDLE) return;
        if (recordTime < LONG_PRESS_TIME_MS) setState(STATE_TAP_UP);
        else setState(STATE_RELEASED);
        touchDownPoint = new PointF(0, 0);
    }

    /**
     * Only PRESSED may move to RECORDING, and other requests are applied unconditionally. Side
     * effects run outside the lock.
     */
    private void setState(int state) {
        synchronized (stateLock) {
            if (state == STATE_RECORDING && this.state != STATE_PRESSED) return;

            this.state = state;
        }
        switch (state) {
            case STATE_PRESSED:
                // A finished thread cannot be restarted, so the reference is dropped and a new one
                // built.
                if (!getAnimateThread().isAlive()) {
                    animateThread = null;
                    getAnimateThread().start();
                }
                break;
            case STATE_RECORDING:
                if (!getAnimateThread().isAlive()) {
                    getAnimateThread().start();
                }
                break;
            case STATE_TAP_UP:
                releasePosition = new Point((int) getX(), (int) getY());
                returnStartTime = System.currentTimeMillis();
                break;
            case STATE_IDLE:
                // The loop exits by itself since state is now IDLE; the interrupt only cuts the
                // current sleep short.
                getAnimateThread().interrupt();
                postInvalidate();
                recordTime = 0;
                pressStartTime = 0;
                releaseTime = 0;
                returnStartTime = 0;
                break;
            case STATE_RELEASED:
                releasePosition = new Point((int) getX(), (int) getY());
                releaseTime = System.currentTimeMillis();
                if (!getAnimateThread().isAlive()) {
                    getAnimateThread().start();
                }
                break;
        }
        // The listener is reached through the handler even when setState runs on the animation
        // thread.
        Message msg = uiHandler.obtainMessage();
        msg.what = 1;
        msg.obj = state;
        uiHandler.sendMessage(msg);
    }

    public void setStateChangedListener(StateChangedListener listener) {
        this.stateListener = listener;
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * view. A what=0 message carries a Long tick, and what=1 carries an Integer state.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                long touchTime = (Long) msg.obj;
                if (VideoRecordProgressButton.this.stateListener != null)
                    VideoRecordProgressButton.this.stateListener.onRecordTick(touchTime);
                if (touchTime >= autoStopTime) finishPress();
            } else if (msg.what == 1 && VideoRecordProgressButton.this.stateListener != null) {
                int state = (Integer) msg.obj;
                VideoRecordProgressButton.this.stateListener.onStateChanged(state);
            }
            return false;
        }
    });

    /**
     * Forces IDLE, which ends the thread loop. It forgets the thread so the next press builds a
     * new one, clears translation and timers, and blocks touches for ENABLE_DELAY_MS.
     */
    public void resetState() {
        lastResetTime = System.currentTimeMillis();
        setState(STATE_IDLE);
        this.animateThread = null;
        setTranslationX(0);
        setTranslationY(0);
        pressStartTime = 0;
        releaseTime = 0;
        returnStartTime = 0;
        recordTime = 0;
        postInvalidate();
    }

    /**
     * Like resetState but leaves state alone; the thread reference is dropped only if that thread
     * has already finished.
     */
    public void clearAnimationOffsets() {
        lastResetTime = System.currentTimeMillis();
        if (this.animateThread != null && !this.animateThread.isAlive()) this.animateThread = null;
        setTranslationX(0);
        setTranslationY(0);
        pressStartTime = 0;
        releaseTime = 0;
        returnStartTime = 0;
        recordTime = 0;
        postInvalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Driving state to IDLE stops the animation thread's loop once the view leaves the window.
        if (state != STATE_IDLE) resetState();
        super.onDetachedFromWindow();
    }

    /**
     * onRecordTick and onStateChanged arrive through uiHandler; onDragOffset is called directly
     * from onTouchEvent and onDraw.
     */
    public interface StateChangedListener {
        void onRecordTick(long recordTime);

        void onDragOffset(float offsetX, float offsetY);

        void onStateChanged(int state);
    }// end StateChangedListener
}
