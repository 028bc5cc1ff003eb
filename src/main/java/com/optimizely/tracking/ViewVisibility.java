/*
 * Static helpers that find an activity's root view, tell whether views are on screen and measure
 * their bounds. They also turn a view subtree into nested maps that the editor bridge sends.
 * describe recurses over every child, so a message holds the full subtree with bounds relative to
 * the root view.
 */
package com.optimizely.tracking;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where views are on the screen, and the view tree the editor is sent.
 */
public class ViewVisibility {

    private ViewVisibility() {
    }

    @Nullable
    public static View rootView(@Nullable Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        // getRootView on the decor view returns the top of its hierarchy.
        return activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Shown, and at least partly inside the window.
     */
    public static boolean isViewOnScreen(@Nullable View view, @Nullable Optimizely optimizely) {
        // isShown requires this view and all its ancestors to be visible and attached.
        // getGlobalVisibleRect adds the check that some part lies inside the visible area, and the
        // rect it fills is discarded.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static boolean isVisible(@Nullable ViewGroup viewGroup, @Nullable Optimizely optimizely) {
        // The same test as isViewOnScreen, so a null group is never visible.
        return isViewOnScreen(viewGroup, optimizely);
    }

    /**
     * The view's bounds on the screen, or relative to its root view.
     */
    @NonNull
    public static Rect getViewBoundsOnScreen(@NonNull View view, boolean relativeToRootView, @Nullable Optimizely optimizely) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The root's screen position is subtracted. A view at (100, 300) under a root at (0, 75)
        // gives bounds starting at (100, 225).
        if (relativeToRootView) {
            int[] rootLocation = new int[2];
            view.getRootView().getLocationOnScreen(rootLocation);
            location[0] -= rootLocation[0];
            location[1] -= rootLocation[1];
        }
        // Width and height are the laid-out size. Before layout both are 0 and the rect is empty.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Sends the editor the tree under view: each node's Optimizely id, class, bounds and children.
     */
    public static void sendViewHierarchy(@Nullable View view, @NonNull Optimizely optimizely,
                                         @NonNull ViewModule viewModule, @Nullable EditorBridge editorModule) {
        // With no view or no editor bridge, nothing is sent and nothing is logged.
        if (view == null || editorModule == null) {
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("action", "viewHierarchy");
        message.put("root", describe(view, optimizely, viewModule));
        editorModule.sendMap(message);
    }

    @NonNull
    static Map<String, Object> describe(@NonNull View view, @NonNull Optimizely optimizely, @NonNull ViewModule viewModule) {
        Map<String, Object> node = new HashMap<>();
        node.put("optimizelyId", viewModule.getOptimizelyId(view));
        node.put("class", view.getClass().getName());
        Rect bounds = getViewBoundsOnScreen(view, true, optimizely);
        // Bounds go out as [left, top, right, bottom], relative to the root view.
        node.put("bounds", new int[]{bounds.left, bounds.top, bounds.right, bounds.bottom});
        // This reports only the view's own flag, so a visible child of a hidden parent still
        // reports true.
        node.put("visible", view.getVisibility() == View.VISIBLE);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<Map<String, Object>> children = new ArrayList<>(group.getChildCount());
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(describe(group.getChildAt(i), optimizely, viewModule));
            }
            // Only view groups get a children key, even when they have no children. Other views
            // have none.
            node.put("children", children);
        }
        return node;
    }
}
