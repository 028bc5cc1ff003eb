/*
 * Routes touches to two overlay views while the main tab index is 1. The layout intercepts every
 * gesture, keeps a copy of its down event, and uses a GestureDetector and a three-state machine to
 * decide where events go. A down on the area of the hidden record button holds events back. A
 * tap-up or long press then hands the gesture to the record control view, replaying the saved down
 * first. A scroll, or any other start, sends events to the record control view and then the camera
 * record view. Both overlays must be set before touches arrive.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talvetra.framework.state.State;
import com.talvetra.framework.state.StateMachine;
import com.talvetra.framework.utils.ObservableStates.UiState;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.mdlog.MDLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class RecordTouchDispatchLayout extends FrameLayout {
    private static final String TAG = "RecordTouchDispatchView";

    /**
     * NORMAL forwards each event to the overlays. TRANS_TOUCH_RECORD_BTN holds events after a down
     * on the hidden button. TRANS_PRESS_RECORD_BTN forwards each event to the record control view
     * alone.
     */
    enum TouchState implements State {
        NORMAL,
        TRANS_TOUCH_RECORD_BTN,
        TRANS_PRESS_RECORD_BTN;
    }

    VideoRecordControlView recordControlView;
    FrameLayout cameraRecordView;
    GestureDetector gestureDetector;
    private List<MotionEvent> touchEvents = new LinkedList<>();
    private MotionEvent downEvent;

    StateMachine<TouchState> stateController = new StateMachine<TouchState>() {
        @Override
        public TouchState getDefaultState() {
            return TouchState.NORMAL;
        }

        @Override
        public boolean canTransition(Stack<TouchState> stateStack, TouchState newState) {
            boolean canTransition = true;
            TouchState curState = stateStack.peek();
            // A tap or long press can claim the button only after a down that started on it, so
            // NORMAL may not jump straight to the press state.
            if (newState == TouchState.TRANS_PRESS_RECORD_BTN && curState == TouchState.NORMAL) {
                canTransition = false;
            } else if (curState == TouchState.TRANS_TOUCH_RECORD_BTN) {
                if (newState == TouchState.NORMAL) {
                    dispatchToOverlays(downEvent);
                } else if (newState == TouchState.TRANS_PRESS_RECORD_BTN) {
                    // The button is enabled and shown before it receives the replayed down.
                    recordControlView.getRecordButton().setEnabled(true);
                    if (recordControlView.getRecordButton().isEnabled()) {
                        recordControlView.getRecordButton().setVisibility(VISIBLE);
                        recordControlView.dispatchTouchEvent(downEvent);
                    }
                }
            }
            return canTransition;
        }

        @Override
        public void onTransitionRejected(Stack<TouchState> stateStack, TouchState rejectedState) {

        }
    };

    public RecordTouchDispatchLayout(Context context) {
        super(context);
    }

    public RecordTouchDispatchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTouchDispatchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps this view as the touch target, so the rest of the gesture keeps
        // arriving through dispatchTouchEvent.
        super.onTouchEvent(event);
        return true;
    }

    private GestureDetector getGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    MDLog.e(TAG, "onLongPress");
                    // Long press fires from the detector's timer between events, and it claims the
                    // gesture only if the press lies on the still-hidden button.
                    if (recordControlView.getRecordButton().getVisibility() != VISIBLE && isOnRecordButton(e)) {
                        stateController.setState(TouchState.TRANS_PRESS_RECORD_BTN);
                    } else {
                        stateController.setState(TouchState.NORMAL);
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    MDLog.e(TAG, "onScroll");
                    // Any drag drops the held state and sends the rest of the gesture to the
                    // overlays.
                    stateController.setState(TouchState.NORMAL);
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    MDLog.e(TAG, "onSingleTapUp");
                    if (recordControlView.getRecordButton().getVisibility() != VISIBLE && isOnRecordButton(e)) {
                        stateController.setState(TouchState.TRANS_PRESS_RECORD_BTN);
                    } else {
                        stateController.setState(TouchState.NORMAL);
                    }
                    return super.onSingleTapUp(e);
                }
            });
        }
        return gestureDetector;
    }

    private boolean isOnRecordButton(MotionEvent motionEvent) {
        return DeviceInfoUtil.isPointInView(motionEvent.getX(), motionEvent.getY(), recordControlView.getRecordButton());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While intercepting, super routes the event to onTouchEvent, which returns true; that
        // result is what this method reports.
        boolean dispatch = super.dispatchTouchEvent(ev);

        if (UiState.getInstance().getMainTabIndex() == 1) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchEvents.clear();
                // The event is copied with obtain because the passed object is reused after
                // dispatch, and this copy is what gets replayed later.
                downEvent = MotionEvent.obtain(ev);
                if (isOnRecordButton(ev) && recordControlView.getRecordButton().getVisibility() != VISIBLE) {
                    stateController.setState(TouchState.TRANS_TOUCH_RECORD_BTN);
                } else {
                    stateController.setState(TouchState.NORMAL);
                }
            }

            touchEvents.add(ev);

            // The detector runs before forwarding. A tap-up that moves to the press state
            // therefore forwards that same up event to the record control view, just after the
            // replayed down.
            getGestureDetector().onTouchEvent(ev);

            // In TRANS_TOUCH_RECORD_BTN nothing is forwarded here.
            if (stateController.getState() == TouchState.NORMAL) {
                dispatchToOverlays(ev);
            } else if (stateController.getState() == TouchState.TRANS_PRESS_RECORD_BTN) {
                recordControlView.dispatchTouchEvent(ev);
            }
        }
        return dispatch;
    }

    /**
     * The record control view gets the first pick. The camera record view sees only events left
     * unhandled, and only while it is visible.
     */
    private void dispatchToOverlays(MotionEvent ev) {
        boolean handled = false;
        if (recordControlView != null)
            handled = recordControlView.dispatchTouchEvent(ev);

        if (!handled && cameraRecordView != null && cameraRecordView.getVisibility() == VISIBLE) {
            cameraRecordView.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Tab index 1 intercepts every gesture; on other tabs, children receive touches normally.
        return UiState.getInstance().getMainTabIndex() == 1;
    }

    public void setRecordControlView(VideoRecordControlView recordControlView) {
        this.recordControlView = recordControlView;
    }

    public void setCameraRecordView(FrameLayout cameraRecordView) {
        this.cameraRecordView = cameraRecordView;
    }
}
