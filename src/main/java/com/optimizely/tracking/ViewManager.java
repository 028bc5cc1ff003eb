/*
 * Tracks the screen the SDK acts on and applies changes to it. The foreground activity and root
 * view are held only through weak references, so any lookup may return null once the screen is
 * gone. updateCurrentRootView must run for a screen before view lookups, property reads or sets
 * can find anything there. From that root it attaches tap goal listeners and, when an editor is
 * present, the edit gesture. Views are found by a depth-first search on their Optimizely id.
 * Property changes are recorded in the change history before they are applied, and property reads
 * go to the editor over the editor bridge.
 */
package com.optimizely.tracking;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.optimizely.EditorBridge;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.Optimizely;
import com.optimizely.OptimizelyViewModule;
import com.optimizely.core.DeviceUtils;
import com.optimizely.events.EventsManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The screen the SDK works on: the foreground activity and its root view, the goal listeners
 * on its views, and the view properties that experiments and the editor change.
 */
public class ViewManager {
    private static final String TAG = "OptimizelyViewManager";
    /**
     * These property names are shared by sendViewToSocket, setViewProperty and readProperty.
     */
    public static final String PROPERTY_TEXT = "text";
    public static final String PROPERTY_TEXT_COLOR = "textColor";
    public static final String PROPERTY_TEXT_SIZE = "textSize";
    public static final String PROPERTY_BACKGROUND_COLOR = "backgroundColor";
    public static final String PROPERTY_VISIBILITY = "visibility";
    public static final String PROPERTY_ALPHA = "alpha";
    /**
     * The key in a setViewProperty JSON object that holds the new value.
     */
    private static final String VALUE_KEY = "value";

    @NonNull private final Application application;
    @NonNull private final Optimizely optimizely;
    @NonNull private final OptimizelyViewModule viewModule;
    /**
     * Null when no editor is attached. Socket sends and the edit gesture are then skipped.
     */
    @Nullable private final EditorBridge editorModule;
    @NonNull private final GoalHandler goalHandler;
    @NonNull private final ChangeHistory changeHistory;
    /**
     * An inner class instance, so it can reach goalHandler.
     */
    @NonNull private final ViewGoalHandler viewGoalHandler = new ViewGoalHandler();
    /**
     * Weak references keep this manager from holding a finished activity or its views. Both start
     * out empty.
     */
    @NonNull private WeakReference<Activity> foregroundActivity = new WeakReference<>(null);
    @NonNull private WeakReference<View> currentRootView = new WeakReference<>(null);

    /**
     * Turns screen names into view goals.
     */
    public class ViewGoalHandler {
        /**
         * View goals name their screens by hash, as the view module loads them.
         */
        public void handleViewGoal(@NonNull String viewName) {
            // Hashing here goes through DeviceUtils.hash, the same function IdManager.hashId uses.
            goalHandler.dispatchGoal(DeviceUtils.hash(viewName));
        }
    }

    public ViewManager(@NonNull Application application, @NonNull Optimizely optimizely, @NonNull OptimizelyViewModule viewModule,
                       @Nullable EditorBridge editorModule, @NonNull GoalHandler goalHandler, @NonNull ChangeHistory changeHistory) {
        this.application = application;
        this.optimizely = optimizely;
        this.viewModule = viewModule;
        this.editorModule = editorModule;
        this.goalHandler = goalHandler;
        this.changeHistory = changeHistory;
    }

    @NonNull
    public ViewGoalHandler getViewGoalHandler() {
        return viewGoalHandler;
    }

    @Nullable
    public Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    public void setForegroundActivity(@Nullable Activity activity) {
        // A null activity clears the reference. The root view is not touched here.
        foregroundActivity = new WeakReference<>(activity);
    }

    @Nullable
    public View getCurrentRootView() {
        return currentRootView.get();
    }

    /**
     * Tracks the activity's root view: goal listeners go on its views and, with an editor, the
     * edit gesture on the root.
     */
    public void updateCurrentRootView(@Nullable Activity activity) {
        // A null activity, or one without a window, gives a null root. That clears the stored root
        // and skips goal and gesture setup.
        View root = ViewVisibility.rootView(activity);
        currentRootView = new WeakReference<>(root);
        if (root == null) {
            return;
        }
        // Collects the element ids of every mobile-tap goal into a set, so each view's check is
        // one lookup. Ids repeated across goals collapse into one.
        Set<String> tapGoalIds = new HashSet<>();
        for (OptimizelyGoal goal : optimizely.getExperimentData().getGoals()) {
            if (EventsManager.EventType.MOBILE_TAP.toString().equals(goal.getType())) {
                tapGoalIds.addAll(goal.getElementIds());
            }
        }
        // Listeners are attached again each time this runs for a root.
        attachGoalListeners(root, tapGoalIds);
        if (editorModule != null) {
            editorModule.enableGesture(root);
        }
    }

    private void attachGoalListeners(@NonNull View view, @NonNull Set<String> tapGoalIds) {
        // Goal ids are compared in hashed form, so the view's Optimizely id is hashed the same way
        // before the lookup.
        String hashedId = viewModule.getIdManager().hashId(viewModule.getOptimizelyId(view));
        // A view gets a listener if a tap goal names it. In edit mode it also gets one whenever it
        // has an Android id, even without a goal.
        if (tapGoalIds.contains(hashedId) || (optimizely.isEditMode() && view.getId() != View.NO_ID)) {
            goalHandler.attachGoalListener(view, hashedId);
        }
        // The recursion covers the whole subtree depth first. The tap goal set is shared and only
        // read.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachGoalListeners(group.getChildAt(i), tapGoalIds);
            }
        }
    }

    /**
     * Forgets the changes recorded on the previous screen.
     */
    public void resetViewChangeHistory() {
        // Every recorded (view id, property) pair is cleared one at a time.
        for (android.util.Pair<String, String> key : changeHistory.getAllKeys()) {
            changeHistory.clearHistory(key.first, key.second);
        }
    }

    /**
     * Sends the editor one view's properties and, with includeLayout, its subtree.
     */
    public void sendViewToSocket(@NonNull String optimizelyId, boolean includeLayout) {
        // A missing view or no editor bridge is logged, and nothing is sent.
        View view = findView(optimizelyId);
        if (view == null || editorModule == null) {
            optimizely.logVerbose(TAG, "No view %s to send", optimizelyId);
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("action", "view");
        message.put("optimizelyId", optimizelyId);
        Map<String, Object> properties = new HashMap<>();
        // All six known properties are read, and those the view does not support come back null
        // and are left out. A plain View sends only visibility, alpha, and background color when
        // that is a solid color.
        for (String property : new String[]{PROPERTY_TEXT, PROPERTY_TEXT_COLOR, PROPERTY_TEXT_SIZE,
                PROPERTY_BACKGROUND_COLOR, PROPERTY_VISIBILITY, PROPERTY_ALPHA}) {
            Object value = readProperty(view, property);
            if (value != null) {
                properties.put(property, value);
            }
        }
        message.put("properties", properties);
        if (includeLayout) {
            // The layout is the same node tree ViewVisibility builds for the whole screen, rooted
            // at this view.
            message.put("layout", ViewVisibility.describe(view, optimizely, viewModule));
        }
        editorModule.sendMap(message);
    }

    /**
     * Sets a property of a view from {"value": ...} and records the change.
     */
    public void setViewProperty(@NonNull String optimizelyId, @NonNull String property, @NonNull JSONObject value) {
        View view = findView(optimizelyId);
        // An absent value gives null, which skips the change with a log line.
        Object newValue = value.opt(VALUE_KEY);
        if (view == null || newValue == null) {
            optimizely.logVerbose(TAG, "Can't set %s of view %s", property, optimizelyId);
            return;
        }
        // The change is recorded before it is applied. A value later rejected by a cast or color
        // parse, or a property this switch does not know, still stays in the history.
        changeHistory.recordChange(optimizelyId, property, newValue);
        try {
            switch (property) {
                case PROPERTY_TEXT:
                    if (view instanceof TextView) {
                        ((TextView) view).setText(String.valueOf(newValue));
                    }
                    break;
                case PROPERTY_TEXT_COLOR:
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(toColor(newValue));
                    }
                    break;
                case PROPERTY_TEXT_SIZE:
                    if (view instanceof TextView) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Number) newValue).floatValue());
                    }
                    break;
                case PROPERTY_BACKGROUND_COLOR:
                    view.setBackgroundColor(toColor(newValue));
                    break;
                case PROPERTY_VISIBILITY:
                    // The number goes straight to setVisibility, so it must be one of View's
                    // visibility constants. For example, 8 hides the view and frees its space.
                    view.setVisibility(((Number) newValue).intValue());
                    break;
                case PROPERTY_ALPHA:
                    view.setAlpha(((Number) newValue).floatValue());
                    break;
                default:
                    optimizely.logVerbose(TAG, "Unknown view property %s", property);
            }
        } catch (ClassCastException | IllegalArgumentException e) {
            optimizely.log(true, TAG, "Bad value %s for %s", String.valueOf(newValue), property);
        }
    }

    /**
     * The current value of a view's property, or null.
     */
    @Nullable
    public Object getPropertyValue(@NonNull String optimizelyId, @NonNull String propertyKey) {
        View view = findView(optimizelyId);
        return view != null ? readProperty(view, propertyKey) : null;
    }

    @Nullable
    private Object readProperty(@NonNull View view, @NonNull String property) {
        switch (property) {
            case PROPERTY_TEXT:
                // Text is read as a plain String, so styled text loses its spans.
                return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
            case PROPERTY_TEXT_COLOR:
                return view instanceof TextView ? ((TextView) view).getCurrentTextColor() : null;
            case PROPERTY_TEXT_SIZE:
                return view instanceof TextView ? ((TextView) view).getTextSize() : null;
            case PROPERTY_BACKGROUND_COLOR:
                Drawable background = view.getBackground();
                // Only a solid color background can be reported. Images, gradients or no
                // background give null.
                return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : null;
            case PROPERTY_VISIBILITY:
                return view.getVisibility();
            case PROPERTY_ALPHA:
                return view.getAlpha();
            default:
                return null;
        }
    }

    private static int toColor(@NonNull Object value) {
        // Numbers are taken as packed ARGB ints, and anything else is parsed as a color string
        // such as "#FF0000". An unknown string throws IllegalArgumentException.
        return value instanceof Number ? ((Number) value).intValue() : Color.parseColor(String.valueOf(value));
    }

    @Nullable
    private View findView(@NonNull String optimizelyId) {
        View root = getCurrentRootView();
        // Views are only searched under the current root. Nothing is found before
        // updateCurrentRootView runs or after the root has been collected.
        return root != null ? findView(root, optimizelyId) : null;
    }

    @Nullable
    private View findView(@NonNull View view, @NonNull String optimizelyId) {
        // The search is depth first, parent before children, and the first match wins, so
        // duplicate ids resolve to the earliest view in the tree.
        if (optimizelyId.equals(viewModule.getOptimizelyId(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), optimizelyId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
