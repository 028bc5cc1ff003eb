/*
 * Wraps a view's touch listener so each touch event goes first to the original listener and then
 * into a small gesture state machine. While Optimizely reports an edit gesture as active, a down
 * event starts collecting points, move events add to them, and an up event tests the collected
 * points for a rough circle. A circle drawn in normal running mode opens the preview experiments
 * screen through the editor module. The state and point list are instance fields shared by
 * onTouch, trackTouch and isCircular, so one listener tracks one gesture at a time.
 */
package com.optimizely.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.optimizely.Optimizely;
import com.optimizely.OptimizelyEditorModule;
import com.optimizely.OptimizelyViewModule;
import com.optimizely.RunningMode;
import com.optimizely.ViewModule;

import java.util.ArrayList;
import java.util.List;

public class CircleGestureListener implements View.OnTouchListener {
    /**
     * Hash of the event being dispatched right now, or 0 when none is; onTouch uses it to ignore
     * the same event arriving again while the wrapped listener is still handling it.
     */
    private int lastEventHashCode;
    private final View.OnTouchListener wrappedListener;
    private OptimizelyEditorModule editorModule;

    @NonNull private final Optimizely optimizely;
    @NonNull private final ViewModule viewModule;

    // state
    private static final int STATE_IDLE = 0;
    private static final int STATE_TRACKING = 1;
    private static final int STATE_COMPLETE = 2;
    private int gestureState = STATE_IDLE;
    @NonNull private final List<Pair<Float, Float>> points = new ArrayList<>();

    /* package */ CircleGestureListener(@Nullable View.OnTouchListener wrappedListener, @NonNull Optimizely optimizely,
                                        @NonNull OptimizelyEditorModule optimizelyEditorModule, @NonNull ViewModule viewModule) {
        this.wrappedListener = wrappedListener;
        this.editorModule = optimizelyEditorModule;
        this.optimizely = optimizely;
        this.viewModule = viewModule;
    }

    public static void attach(@NonNull View view, @NonNull Optimizely optimizely,
                              @NonNull OptimizelyEditorModule optimizelyEditorModule, @NonNull ViewModule viewModule) {
        View.OnTouchListener currentListener = viewModule.getOnTouchListener(view, optimizely);
        // GoalHandler.findTouchListener leaves this field null after a failed reflective lookup,
        // and then a null current listener does not prove that the view has no listener.
        if (viewModule instanceof OptimizelyViewModule && GoalHandler.onTouchListenerField == null) {
            // The lookup failed: the view keeps its own listener.
            return;
        }

        // Skips views already wrapped by this class and listeners the view module counts as
        // normal-mode touch handlers, so calling attach again on the same view does not nest a
        // second wrapper.
        if ( ! (currentListener instanceof CircleGestureListener) &&
                ! viewModule.isNormalModeTouchHandler(currentListener)) {
            CircleGestureListener listener = new CircleGestureListener(
                    currentListener, optimizely, optimizelyEditorModule, viewModule);
            view.setOnTouchListener(listener);
        }
    }


    @Override
    public boolean onTouch(final View v, @NonNull MotionEvent event) {
        // A repeated hash means this event is re-entering through the wrapped listener chain;
        // returning false stops it from being forwarded or tracked twice.
        if (event.hashCode() == lastEventHashCode) {
            return false;
        }

        boolean handled = false;
        lastEventHashCode = event.hashCode();
        try {
            if (wrappedListener != null) {
                handled = wrappedListener.onTouch(v, event);
            }
        } finally {
            // Runs in finally so the gesture is tracked even when the wrapped listener throws.
            trackTouch(event);
        }

        // Cleared so that a later event with the same hash is not mistaken for a re-entrant one.
        lastEventHashCode = 0;
        return handled;
    }

    // collects the touch points of a gesture and checks them for a circle when it ends
    private void trackTouch(@NonNull MotionEvent event) {
        // update state
        if (optimizely.isEditGestureActive()) {
            // After an up event the state is complete, so later moves are ignored until the next
            // down event clears the points and starts tracking again.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: // first point
                    points.clear();
                    gestureState = STATE_TRACKING;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (gestureState == STATE_TRACKING) {
                        // flush out the historical points
                        for (int h = 0; h < event.getHistorySize(); h++) {
                            // A move event can batch older samples, oldest first; adding them
                            // before the current position keeps the points in time order.
                            Pair<Float, Float> point = new Pair<>(event.getHistoricalX(h), event.getHistoricalY(h));
                            points.add(point);
                        }
                        // record current as well
                        Pair<Float, Float> point = new Pair<>(event.getX(), event.getY());
                        points.add(point);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (gestureState == STATE_TRACKING) {
                        gestureState = STATE_COMPLETE;
                        if (isCircular()
                                && (Optimizely.getRunningMode() == RunningMode.NORMAL)) {
                            editorModule.getPreviewManager().showPreviewExpsActivity();
                        }
                    }
                    break;
            }
        }
    }

    private boolean isCircular() {
        // Fewer than 10 samples are too few for the centroid and radius checks to mean anything,
        // so such gestures are rejected.
        if (points.size() < 10) {
            return false;
        }

        // find centroid
        float sumX = 0;
        float sumY = 0;
        for (Pair<Float, Float> p : points) {
            sumX += p.first;
            sumY += p.second;
        }
        float cX = sumX / points.size();
        float cY = sumY / points.size();

        // find average radius
        float sumR = 0;
        for (Pair<Float, Float> p : points) {
            sumR += Math.sqrt(Math.pow(p.first - cX, 2) + Math.pow(p.second - cY, 2));
        }
        float avR = sumR / points.size();
        // Distances are in the event's pixel coordinates, so a tight circle with an average radius
        // under 100 fails no matter how round it is.
        if (avR < 100) {
            return false; // diameter must at least be 200px
        }

        // radius variation
        float sumVar = 0;
        for (Pair<Float, Float> p : points) {
            // as a % too big or small
            double r = Math.sqrt(Math.pow((p.first - cX), 2) + Math.pow((p.second - cY), 2));
            double diff = avR - r;
            sumVar += Math.abs(diff) / avR;
        }
        float avVar = sumVar / points.size();
        // Example: half the points at radius 120 and half at 180 around the centroid give avR 150
        // and a deviation of 30/150 = 0.2 for each point, so avVar is 0.2 and the gesture is
        // rejected; points all near radius 150 give avVar near 0 and pass.
        return avVar < 0.2; // 20% radius variance
    }

    @Nullable
    public View.OnTouchListener getWrappedListener() {
        return wrappedListener;
    };
}
