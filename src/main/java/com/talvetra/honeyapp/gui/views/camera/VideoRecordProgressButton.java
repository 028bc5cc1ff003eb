/*
 * Record button view driven by a small state machine with idle, pressed, recording, clicked and
 * finishing states, fed by touches and by a background loop. Touch handling moves between states
 * and records the press and release times. changeState stores each state under a lock, starts the
 * loop when it is needed and posts the state to a Handler. The loop ticks every 60 ms, posting
 * elapsed press time as progress and redrawing until the state is idle again. onDraw renders each
 * state with two renderers and drives the snap-back of a dragged button; a listener hears state,
 * progress and slide offsets.
 */
package com.talvetra.honeyapp.gui.views.camera;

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
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.talvetra.framework.utils.thread.ThreadRunnable;
import com.talvetra.honeyapp.gui.fragments.RecordFragment;
import com.dorviria.surfaceanimation.gui.screen.effect.RecordButtonFrontRoundAnimation;
import com.dorviria.surfaceanimation.gui.screen.effect.RecordOutCircleAnimation;

public class VideoRecordProgressButton extends ImageView {

    private static final String TAG = "RecordButton";

    /**
     * Values stored in buttonState and sent to the listener. STATE_RECORDING is only accepted when
     * the current state is STATE_PRESSED.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_CLICKED = 3;
    public static final int STATE_FINISHING = 4;

    /**
     * Length in ms of the finishing phase. The loop returns to idle this long after releaseTime,
     * and the snap-back animation spans the same time.
     */
    private static final int ANIMATION_DURATION = 600;

    /**
     * Window in ms after lastResetTime during which isEnabled reports false, so touches right
     * after a reset are ignored.
     */
    private static final int DISABLE_INTERVAL = 300;

    /**
     * Handler message kinds: MSG_PROGRESS carries a boxed Long with the elapsed time, and
     * MSG_STATE carries a boxed Integer with the state.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_STATE = 1;
    /**
     * Touch-down point in view coordinates; move events measure their deltas from it. It is set to
     * 0,0 when a press ends.
     */
    private PointF touchDownPoint;

    private Paint paint;
    /**
     * Idle image, rendered once and then kept as the ImageView bitmap for later idle frames.
     */
    private Bitmap cachedBitmap;
    /**
     * Recording time set from outside through setRecordTime. It is compared with the mode's
     * duration to choose between clicked, recording and finishing.
     */
    private long recordTime = 0;

    Thread animateThread;
    /**
     * Position captured on the first handled touch. Slide offsets and the snap-back target are
     * measured against it.
     */
    private Point originalPosition;

    /**
     * Time the current press began; progress is the time elapsed since then. Zero means no press
     * is under way.
     */
    private long pressStartTime = 0;

    /**
     * Time finishing began. It drives the finishing countdown, the return to idle and the
     * snap-back.
     */
    private long releaseTime = 0;

    /**
     * Set on entering STATE_CLICKED; it times the shrinking of the vertical slide offset reported
     * while finishing.
     */
    private long slideStartTime = 0;

    /**
     * Where the button sat at release. The snap-back animates from here to originalPosition, and
     * the field is then cleared.
     */
    private Point returnPosition;

    private int buttonState = STATE_IDLE;
    /**
     * Guards the check-and-set in changeState, which runs on both the UI thread and the loop
     * thread.
     */
    private final Object stateLock = new Object();

    RecordButtonFrontRoundAnimation progressRenderer;
    RecordOutCircleAnimation buttonRenderer;

    //录制最大时长
    private long maxRecordTime = Long.MAX_VALUE;

    /**
     * Time of the last reset or temporary disable; isEnabled measures DISABLE_INTERVAL from it.
     */
    private long lastResetTime = 0;
    //最小录制时长
    private static final int MIN_RECORD_TIME = RecordFragment.minRecordTimeMs;

    /**
     * Press modes, each holding the recording time in ms that separates a click from a full
     * recording. CLICK allows one hour, which is 3,600,000 ms.
     */
    public enum RecordMode {
        SEC_1(1000),
        SEC_3(3000),
        SEC_5(5000),
        CLICK(3600 * 1000);

        private long durationMillis;

        RecordMode(long duration) {
            this.durationMillis = duration;
        }

        public long getDurationMillis() {
            return durationMillis;
        }
    }

    /**
     * Default mode. The renderer settings that belong to a mode are only applied by setRecordMode.
     */
    private RecordMode recordMode = RecordMode.SEC_3;

    /**
     * State and progress arrive through the Handler. Slide offsets are sent directly from touch
     * handling and from onDraw.
     */
    public interface StateChangedListener {
        void onStateChanged(int state);

        void onProgress(long duration);

        void onSlide(float dx, float dy);


    }

    private StateChangedListener stateListener;
    /**
     * Uses the looper of the thread that constructed the view. It turns messages from the loop and
     * from changeState into listener calls, and ends the press once progress reaches
     * maxRecordTime.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == MSG_PROGRESS) {
                long pressDuration = (long) msg.obj;

                if (stateListener != null) {
                    stateListener.onProgress(pressDuration);
                }


                if (pressDuration >= maxRecordTime) {
                    finishRecording();
                }
            } else if (msg.what == MSG_STATE && stateListener != null) {
                int state = (int) msg.obj;
                stateListener.onStateChanged(state);
            }
            // Returning false lets the Handler's own handleMessage run too, which adds nothing
            // here.
            return false;
        }
    });

    /**
     * Creates the loop lazily. Callers null animateThread before starting a fresh one whenever
     * isAlive is false.
     */
    private Thread getAnimateThread() {
        if (animateThread == null) {
            animateThread = new Thread(new ThreadRunnable() {
                @Override
                public void run() {
                    // Each pass ends finishing once its time is up, or turns a click that has run
                    // past the mode's duration into finishing. It then posts progress, redraws and
                    // sleeps.
                    while (buttonState != STATE_IDLE) {

                        // A cleared running flag ends the loop at once, with no state change.
                        if (!running) {
                            return;
                        }

                        if (buttonState == STATE_FINISHING) {
                            // Example: with a release at time t, the first tick after t+600 ms
                            // moves to idle, which also zeroes the timing fields.
                            if ((System.currentTimeMillis() - releaseTime) > ANIMATION_DURATION) {
                                changeState(STATE_IDLE);
                                break;
                            }
                        } else if (buttonState == STATE_CLICKED && recordTime > getClickDuration()) {
                            changeState(STATE_FINISHING);
                        }

                        if (buttonState != STATE_IDLE && buttonState != STATE_FINISHING) {
                            // Progress is the age of the press; for a press started 1.2 s ago it
                            // is 1,200 ms. postProgress may also promote pressed to recording.
                            postProgress(System.currentTimeMillis() - pressStartTime);

                        }

                        postInvalidate();

                        try {
                            // A 60 ms sleep gives about 16 redraws and progress posts per second.
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            // If changeState(STATE_IDLE) interrupts the sleep, control lands here
                            // and the loop condition then sees idle and exits.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return animateThread;
    }

    private long getClickDuration() {
        return recordMode.getDurationMillis();
    }



    /**
     * Called from every constructor, so both renderers exist before any draw or setRecordMode
     * call.
     */
    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        progressRenderer = new RecordButtonFrontRoundAnimation(getContext());
        buttonRenderer = new RecordOutCircleAnimation(getContext());

    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getButtonState() {
        return buttonState;
    }

    /**
     * Moves the button back to its first-touch position if one was captured, makes it opaque and
     * resets the state. AR mode then leaves it hidden.
     */
    public void restoreAndReset(boolean arMode) {
        if (originalPosition != null) {
            setX(originalPosition.x);
            setY(originalPosition.y);
        }
        setAlpha(1f);

        resetState(arMode);
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Clicked, pressed, recording and finishing draw straight onto the canvas on every frame.
        // Idle goes through ImageView with the cached bitmap.
        switch (buttonState) {
            case STATE_CLICKED:
            case STATE_PRESSED:

                //blink only in click mode
                buttonRenderer.setBlink(recordMode == RecordMode.CLICK);
                // The progress renderer gets the time pressed so far, and the button renderer gets
                // the recording time.
                progressRenderer.render(canvas, System.currentTimeMillis() - pressStartTime);

                buttonRenderer.render(canvas, recordTime);
                break;
            case STATE_RECORDING:

                buttonRenderer.setBlink(true);

                // While recording, the progress ring is drawn at its full duration.
                progressRenderer.render(canvas, progressRenderer.getDuration());
                buttonRenderer.render(canvas, recordTime);
                break;
            case STATE_FINISHING:
                buttonRenderer.setBlink(false);
                buttonRenderer.render(canvas, 0);


                // Counts down from the renderer's duration. For example, with a 500 ms duration
                // and 200 ms since release it renders 300, and 0 once the whole duration has
                // passed.
                long delta = progressRenderer.getDuration() - (System.currentTimeMillis() - releaseTime);
                if (delta <= 0) {
                    delta = 0;
                }
                progressRenderer.render(canvas, delta);

                // Keeps the button shown and opaque throughout finishing.
                setAlpha(1);
                setVisibility(View.VISIBLE);
                break;
            case STATE_IDLE:
            default:
                // The idle image is drawn once at the canvas size and handed to the ImageView.
                // Later idle frames reuse it without rendering again.
                if (cachedBitmap == null) {
                    buttonRenderer.setBlink(false);
                    cachedBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas mCanvas = new Canvas(cachedBitmap);

                    progressRenderer.render(mCanvas, 0);

                    setImageBitmap(cachedBitmap);
                }
                //we must invoke super.onDraw() to draw the cached bitmap
                super.onDraw(canvas);
                break;
        }

        // Runs after every draw, so the snap-back advances one step per frame.
        updateSlideAnimation();
    }

    /**
     * During finishing and idle, it moves the button from returnPosition back to originalPosition
     * with a bounce. While finishing, it also reports a shrinking slide offset.
     */
    private void updateSlideAnimation() {
        if (returnPosition != null && originalPosition != null) {
            int deltaX = returnPosition.x - originalPosition.x;
            int deltaY = returnPosition.y - originalPosition.y;

            if (buttonState ==  STATE_FINISHING || buttonState == STATE_IDLE) {
                long timingDelta = System.currentTimeMillis() - releaseTime;

                // Progress since release, clamped to the range 0 to 1. For example, 300 ms after
                // release gives 0.5 of the 600 ms span.
                float changingProgress = timingDelta / (float) ANIMATION_DURATION;
                if (changingProgress <= 0f) {
                    changingProgress = 0f;
                }
                if (changingProgress >= 1f) {
                    changingProgress = 1f;
                }

                BounceInterpolator interpolator = new BounceInterpolator();

                float bounceProgress = interpolator.getInterpolation(changingProgress);

                // At progress 0 the button sits at returnPosition and at 1 at originalPosition;
                // the bounce curve makes it rebound on the way in.
                setX(returnPosition.x - deltaX * bounceProgress);
                setY(returnPosition.y - deltaY * bounceProgress);

                if (changingProgress == 1f) {
                    // Clearing returnPosition stops further moves until the next release sets it
                    // again.
                    returnPosition = null;
                }

            }

            // The vertical offset is scaled by 1 - 1.5 × progress since slideStartTime and reaches
            // 0 after 400 ms; at 200 ms it is half the drag. When finishing was reached without
            // passing through clicked, slideStartTime is zero, so the scale is 0 at once.
            if (buttonState == STATE_FINISHING && stateListener != null) {
                long timingDelta = System.currentTimeMillis() - slideStartTime;

                float changingProgress = timingDelta / (float) ANIMATION_DURATION;

                float scale = Math.max(1 - 1.5f * changingProgress, 0f);
                stateListener.onSlide(getX() - originalPosition.x, deltaY * scale);
            }
        }
    }

    /**
     * Called from the loop thread. It promotes pressed to recording once recordTime passes the
     * mode's duration, then queues the elapsed time for the Handler, which reports it and checks
     * maxRecordTime.
     */
    public void postProgress(long pressDuration) {

        if (recordTime > getClickDuration()) {
            changeState(STATE_RECORDING);
        }

        Message message = handler.obtainMessage();
        message.what = MSG_PROGRESS;
        message.obj = pressDuration;
        handler.sendMessage(message);
    }

    public Point getOriginalPosition() {
        return originalPosition;
    }


    public VideoRecordProgressButton(Context context) {
        super(context);
        initPaints();
    }

    public VideoRecordProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VideoRecordProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    public boolean isEnabled() {

        // Reports disabled for DISABLE_INTERVAL after a reset or disableTemporarily; a reset at
        // time t blocks touches until t+300 ms.
        return super.isEnabled() && (System.currentTimeMillis() - lastResetTime >= DISABLE_INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        // The first handled touch fixes the home position that slides and snap-backs refer to.
        if (originalPosition == null) {
            originalPosition = new Point((int) getX(), (int) getY());
        }

        // Once maxRecordTime has passed, or while finishing, touches skip the state machine.
        // Because && binds tighter than ||, finishing alone is enough.
        if (pressStartTime != 0
                && (System.currentTimeMillis() - pressStartTime) > maxRecordTime
                || buttonState == STATE_FINISHING) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press from idle records the touch point and start time, and changeState starts
                // the loop.
                if (buttonState == STATE_IDLE) {
                    touchDownPoint = new PointF(event.getX(), event.getY());
                    pressStartTime = System.currentTimeMillis();
                    changeState(STATE_PRESSED);
                } else if (buttonState == STATE_CLICKED) {

                    // In timed modes, a new touch while clicked presses again and keeps the
                    // earlier pressStartTime. In CLICK mode it ends the recording once recordTime
                    // reaches the minimum, and is ignored before that.
                    if (recordMode != RecordMode.CLICK) {
                        touchDownPoint = new PointF(event.getX(), event.getY());
                        changeState(STATE_PRESSED);
                    } else {
                        if (recordTime >= MIN_RECORD_TIME) {
                            touchDownPoint = new PointF(0, 0);
                            changeState(STATE_FINISHING);
                        }
                    }
                }
                // Consuming ACTION_DOWN makes the rest of the gesture's events come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - touchDownPoint.x;
                float deltaY = event.getY() - touchDownPoint.y;
                if (stateListener != null && (buttonState == STATE_PRESSED || buttonState == STATE_RECORDING)) {
                    // Dragging starts only after the press is older than the progress renderer's
                    // duration. The view moves by the finger's offset from the touch-down point,
                    // in view coordinates, so it follows the finger.
                    if (System.currentTimeMillis() - pressStartTime >= progressRenderer.getDuration()) {
                        setX(getX() + deltaX);
                        setY(getY() + deltaY);
                        stateListener.onSlide(getX() - originalPosition.x, getY() - originalPosition.y);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends the press: a short press becomes clicked and a long
                // one finishing.
                finishRecording();
                break;

            default:
                break;

        }

        // Move and other actions that fall through here still reach ImageView's own handling.
        return super.onTouchEvent(event);

    }

    /**
     * Blocks touches in two ways: through isEnabled's time check and through setEnabled(false),
     * which a delayed Handler task undoes.
     */
    public void disableTemporarily() {
        lastResetTime = System.currentTimeMillis();
        setEnabled(false);
        // Enabled again once the window that isEnabled checks has passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEnabled(true);
            }
        }, DISABLE_INTERVAL);
    }

    /**
     * Does nothing once finishing or idle, so repeated up events and the Handler's maxRecordTime
     * check cannot restart it.
     */
    private void finishRecording() {

        if (buttonState == STATE_FINISHING || buttonState == STATE_IDLE) {
            return;
        }

        // A recording time below the mode's duration counts as a click. In SEC_3, 1,200 ms
        // recorded gives clicked and 3,500 ms gives finishing.
        if (recordTime < getClickDuration()) {
            changeState(STATE_CLICKED);
        } else {
            changeState(STATE_FINISHING);
        }

        touchDownPoint = new PointF(0, 0);
    }

    private void changeState(int newState) {
        // Recording is accepted only from pressed, so a late loop tick cannot bring a released
        // button back to recording. Every other state is stored as given.
        synchronized (stateLock) {
            if (newState == STATE_RECORDING && buttonState != STATE_PRESSED) {
                return;
            } else {
                buttonState = newState;
            }
        }

        switch (newState) {
            case STATE_PRESSED:
                // A Thread cannot be started twice, so a loop that is not alive is dropped and a
                // fresh one is built and started.
                if (!getAnimateThread().isAlive()) {
                    animateThread = null;
                    getAnimateThread().start();
                }
                break;

            case STATE_RECORDING:
                if (!getAnimateThread().isAlive()) {
                    animateThread = null;
                    getAnimateThread().start();
                }
                break;

            case STATE_CLICKED:
                // Clicked captures the release position for the snap-back and starts the slide
                // timer. The loop keeps running to watch for the mode's duration.
                returnPosition = new Point((int) getX(), (int) getY());
                slideStartTime = System.currentTimeMillis();
                break;

            case STATE_FINISHING:
                // Finishing starts the countdown that the loop and onDraw read.
                returnPosition = new Point((int) getX(), (int) getY());
                releaseTime = System.currentTimeMillis();

                if (!getAnimateThread().isAlive()) {
                    animateThread = null;
                    getAnimateThread().start();
                }
                break;

            case STATE_IDLE:
                // Breaks the loop out of its sleep and clears all timing, so the next press starts
                // from zero.
                getAnimateThread().interrupt();
                postInvalidate();
                recordTime = 0;
                pressStartTime = 0;
                releaseTime = 0;
                slideStartTime = 0;
                break;

            default:
                break;
        }

        // Each accepted state change, including one made on the loop thread, reaches the listener
        // through the Handler.
        Message message = handler.obtainMessage();
        message.what = MSG_STATE;
        message.obj = newState;
        handler.sendMessage(message);
    }



    public void setStateChangedListener(StateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Also configures the renderers. Timed modes use the mode's duration and a circular front;
     * CLICK uses a duration of 1 and a non-circular front.
     */
    public void setRecordMode(RecordMode recordMode) {
        this.recordMode = recordMode;

        if (recordMode != RecordMode.CLICK) {
            buttonRenderer.setDuration(recordMode.getDurationMillis());
            progressRenderer.setFrontIsCircle(true);
        } else {
            buttonRenderer.setDuration(1);
            progressRenderer.setFrontIsCircle(false);
        }

    }


    /**
     * Forces idle without the finishing animation and drops the loop reference, so the next press
     * builds a new loop. It also clears translation and timing and starts the touch block; in AR
     * mode the button is left invisible.
     */
    public void resetState(boolean isArMode) {

        lastResetTime = System.currentTimeMillis();
        changeState(STATE_IDLE);
        animateThread = null;
        setTranslationX(0);
        setTranslationY(0);
        pressStartTime = 0;
        releaseTime = 0;
        slideStartTime = 0;
        recordTime = 0;

        if (isArMode) {
            setVisibility(View.INVISIBLE);
        } else {
            setAlpha(1f);
            setVisibility(View.VISIBLE);
        }

        postInvalidate();
    }

    /**
     * Like resetState, but buttonState and visibility are left as they are. Only timing,
     * translation and the loop reference are cleared, and touches are blocked for
     * DISABLE_INTERVAL.
     */
    public void resetProgress() {

        lastResetTime = System.currentTimeMillis();

        animateThread = null;
        setTranslationX(0);
        setTranslationY(0);
        pressStartTime = 0;
        releaseTime = 0;
        slideStartTime = 0;
        recordTime = 0;
        postInvalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
