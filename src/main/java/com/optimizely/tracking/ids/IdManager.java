package com.optimizely.tracking.ids;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.optimizely.Optimizely;
import com.optimizely.ViewModule;
import com.optimizely.core.DeviceUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Names views for experiments and goals: the id the app gave (Optimizely.setOptimizelyId), else
 * the view's resource name, else its class and place under its parent.
 */
public class IdManager {
    @NonNull private final Optimizely optimizely;
    @NonNull private final ViewModule viewModule;
    @NonNull private final Map<View, String> assignedIds = new WeakHashMap<>();

    public IdManager(@NonNull Optimizely optimizely, @NonNull ViewModule viewModule) {
        this.optimizely = optimizely;
        this.viewModule = viewModule;
    }

    public synchronized void setOptimizelyId(@NonNull String idName, @Nullable View view) {
        if (view != null) {
            assignedIds.put(view, idName);
        }
    }

    @NonNull
    public synchronized String getOptimizelyId(@NonNull View view) {
        String assigned = assignedIds.get(view);
        if (assigned != null) {
            return assigned;
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // no name for a generated id; fall back to the place in the tree
            }
        }
        ViewParent parent = view.getParent();
        int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(view) : 0;
        String parentId = parent instanceof View ? getOptimizelyId((View) parent) : "";
        return parentId + "/" + view.getClass().getSimpleName() + "[" + index + "]";
    }

    /**
     * The form tap goals name their views in.
     */
    @NonNull
    public String hashId(@NonNull String optimizelyId) {
        return DeviceUtils.hash(optimizelyId);
    }
}
