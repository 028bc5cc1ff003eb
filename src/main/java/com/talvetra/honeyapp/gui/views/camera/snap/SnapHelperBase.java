package com.talvetra.honeyapp.gui.views.camera.snap;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Centre snap that remembers whether the list last came to rest exactly on an item.
 */
public class SnapHelperBase extends LinearSnapHelper {

    protected boolean snapped;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] distance = super.calculateDistanceToFinalSnap(layoutManager, targetView);
        snapped = distance != null && distance[0] == 0 && distance[1] == 0;
        return distance;
    }
}
