package com.optimizely.tracking;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.optimizely.EditorBridge;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.Optimizely;
import com.optimizely.OptimizelyViewModule;
import com.optimizely.core.DeviceUtils;
import com.optimizely.events.EventsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// a helper class that incorporates the logic to attach tappable goals
public class GoalHandler {
    @NonNull private final Optimizely optimizely;
    @NonNull private final OptimizelyViewModule viewModule;
    @Nullable private final EditorBridge editorModule;

    @NonNull private static final String TAG = "OptimizelyGoalHandler";

    public enum GoalType {
        /**
         * The value string is sent to the editor as the event's "type".
         */
        MOBILE_TAP("tap"),
        MOBILE_VIEW("view"),
        CUSTOM_EVENT("custom");

        @NonNull private final String value;
        GoalType(@NonNull String value) {
            this.value = value;
        }
        @NonNull public String getValue() { return value; }
    }

    public GoalHandler(@NonNull Optimizely optimizely, @NonNull OptimizelyViewModule dependencyProvider,
                       @Nullable EditorBridge editorModule) {
        this.optimizely =  optimizely;
        this.viewModule = dependencyProvider;
        this.editorModule = editorModule;
    }

    /**
     * Dispatches a view goal.
     * @param optimizelyId the page to track.
     */
    public void dispatchGoal(@NonNull String optimizelyId) {
        // In edit mode the events manager gets no view event; the editor receives it with the
        // normalized id instead.
        if (this.optimizely.isEditMode()) {
            // in edit mode send an event to the editor instead
            sendEditorEvent(GoalType.MOBILE_VIEW, DeviceUtils.normalizeId(optimizelyId));
        } else {
            Intent intent = this.optimizely.getEventsManager().createViewEventIntent(optimizelyId);
            // A null intent means nothing is queued, and then nothing is flushed either.
            if (intent != null) {
                this.optimizely.getContext().startService(intent);
            }
            // check if we should flush immediately.
            if (intent != null && !DeviceUtils.shouldBatchEvents(this.optimizely.getContext())) {
                Optimizely.flushAllEvents();
            }
        }
    }

    // Tries to attach all the tappable goals on the specified view
    public void attachGoalListener(@NonNull View view, @NonNull String optimizelyId) {
        if (optimizely.isEditMode()) {
            attachEditorListener(view, optimizelyId);
        } else {
            attachTapListener(view, optimizelyId);
        }
    }

    // attaches tap listeners for goal experiments (in normal mode)
    private void attachTapListener(@NonNull View view, @NonNull String optimizelyId) {
        View.OnTouchListener onTouchListener = findTouchListener(view, optimizely);
        if (onTouchListenerField == null) {
            // lookup failed; keep the view's existing listener untouched
            return;
        }

        // Views already wrapped are left alone, so repeated attaches don't nest wrappers. Only
        // this class is checked, so a TapTouchListener installed in edit mode gets wrapped, not
        // replaced.
        if (!(onTouchListener instanceof GoalHandler.GoalTapTouchListener)) {
            GoalHandler.GoalTapTouchListener goalTouchHandler
                    = new GoalHandler.GoalTapTouchListener(onTouchListener, optimizelyId);
            view.setOnTouchListener(goalTouchHandler);
        }
    }

    // attaches listener for goals in the editor (in edit mode)
    private void attachEditorListener(@NonNull View view, @NonNull String optimizelyId) {
        View.OnTouchListener onTouchListener = findTouchListener(view, optimizely);
        if (onTouchListenerField == null) {
            // lookup failed; keep the view's existing listener untouched
            return;
        }

        if (!(onTouchListener instanceof GoalHandler.TapTouchListener)) {
            GoalHandler.TapTouchListener goalTouchHandler
                    = new GoalHandler.TapTouchListener(onTouchListener, optimizelyId);
            view.setOnTouchListener(goalTouchHandler);
        }
    }

    // Returns the OnTouchListener for a view.
    private static Field listenerInfoField;
    static Field onTouchListenerField;
    /**
     * View has no public getter for its touch listener, so the private mListenerInfo and
     * mOnTouchListener fields are read by reflection. Both fields are looked up once and cached in
     * statics. The check is on the second field, so a lookup that failed halfway is retried on the
     * next call. A null result means either no listener or a failed lookup; a failed lookup
     * leaves onTouchListenerField null.
     */
    @Nullable
    public static View.OnTouchListener findTouchListener(@NonNull View view, @NonNull Optimizely optimizely) {
        try {
            if (onTouchListenerField == null) {
                listenerInfoField = View.class.getDeclaredField("mListenerInfo");
                listenerInfoField.setAccessible(true);
                onTouchListenerField = listenerInfoField.getType().getDeclaredField("mOnTouchListener");
                onTouchListenerField.setAccessible(true);
            }

            Object listenerInfo = listenerInfoField.get(view);
            // mListenerInfo stays null until some listener has been set on the view.
            return (listenerInfo == null) ? null
                    : (View.OnTouchListener) onTouchListenerField.get(listenerInfo);
        } catch (Exception e) {
            onTouchListenerField = null;
            optimizely.log(true, TAG, "Failure in finding on touch listener " +
                    "for view {%s} ", view);
            // expected to fail if Android documentation/practice changes
        }

        return null;
    }

    // sends a map via the editor module.
    public void sendEditorEvent(@NonNull GoalType goal, String optimizelyId) {
        // The event is dropped unless Optimizely has started and an editor bridge exists. The
        // message carries action "event", details holding the type and optimizelyId, and the id
        // again in additionalInfo.
        if (optimizely.isStarted() && editorModule != null) {
            Map<String, Object> message = new HashMap<>();

            message.put("action", "event");

            Map<String, Object> details = new HashMap<>();
            details.put("type", goal.getValue());
            details.put("optimizelyId", optimizelyId);
            message.put("details", details);

            List<String> additionalInfo = new ArrayList<>();
            additionalInfo.add(optimizelyId);
            message.put("additionalInfo", additionalInfo);

            editorModule.sendMap(message);
        }
    }

    // Forwarding listener for taps in editor.
    class TapTouchListener implements View.OnTouchListener {
        /**
         * Works like the guard in the other wrappers: an event that comes back during its own
         * dispatch is skipped.
         */
        private int lastEventHashCode;
        private final View.OnTouchListener wrappedListener;
        @NonNull private final String optimizelyId;

        TapTouchListener(@Nullable View.OnTouchListener wrappedListener, @NonNull String optimizelyId) {
            this.wrappedListener = wrappedListener;
            this.optimizelyId = optimizelyId;
        }

        @Override
        public boolean onTouch(final View view, @NonNull MotionEvent event) {
            if (event.hashCode() == lastEventHashCode) {
                return false;
            }

            boolean handled = false;
            lastEventHashCode = event.hashCode();

            try {
                if (wrappedListener != null) {
                    handled = wrappedListener.onTouch(view, event);
                }
            } finally {
                // handle event
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    GoalHandler.this.sendEditorEvent(GoalType.MOBILE_TAP, optimizelyId);
                }
            }

            lastEventHashCode = 0;
            return handled;
        }
    }

    // Touch listener that delegates to another, sending an event when appropriate.
    public class GoalTapTouchListener implements View.OnTouchListener {
        private int lastEventHashCode;
        private final View.OnTouchListener wrappedListener;
        private final String optimizelyId;

        GoalTapTouchListener(@Nullable View.OnTouchListener wrappedListener, @NonNull String optimizelyId) {
            this.wrappedListener = wrappedListener;
            this.optimizelyId = optimizelyId;
        }

        @Override
        public boolean onTouch(final View view, @NonNull MotionEvent event) {
            if (event.hashCode() == lastEventHashCode) {
                return false;
            }

            boolean handled = false;
            lastEventHashCode = event.hashCode();
            try {
                if (wrappedListener != null) {
                    handled = wrappedListener.onTouch(view, event);
                }
            } finally {
                // handle event
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // send a tap event for the goal
                    EventsManager eventsManager = optimizely.getEventsManager();
                    // The goal is looked up on every down. If the resulting intent is null,
                    // nothing is sent or flushed.
                    OptimizelyGoal goal = eventsManager.findGoal(optimizelyId, EventsManager.EventType.MOBILE_TAP);
                    Intent intent = eventsManager.createTouchEventIntent(goal);
                    if (intent != null) {
                        optimizely.getContext().startService(intent);
                    }
                    // check if we should flush immediately.
                    if (intent != null && !DeviceUtils.shouldBatchEvents(optimizely.getContext())) {
                        Optimizely.flushAllEvents();
                    }
                }
            }

            lastEventHashCode = 0;
            return handled;
        }

        @Nullable
        public View.OnTouchListener getWrappedListener() {
            return wrappedListener;
        };
    }
}
