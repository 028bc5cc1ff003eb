/*
 * Chooses the snap target for a horizontal LinearLayoutManager list, picking the first or last
 * item when it lies within 20dp of its list edge and otherwise deferring to SnapHelperBase. The
 * attached RecyclerView is kept so the end check can read the item count and list width.
 */
package com.talvetra.honeyapp.gui.views.camera.snap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;

/**
 * 首项或末项靠近边缘时直接吸附到该项
 */
public class EdgeSnapHelper extends SnapHelperBase {
    protected RecyclerView recyclerView;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // A null argument clears it, which turns off the last-item check in findSnapView.
        this.recyclerView = recyclerView;
    }

    public boolean isSnapped() {
        return snapped;
    }


    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // Position 0 snaps when its left edge is at most 20dp past the start: with 20dp as
            // 60px, an x of -45 snaps and -70 falls through; the last item likewise needs its
            // right edge within 20dp beyond the list width.
            if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0 && layoutManager.getChildAt(0).getX() >= -DeviceInfoUtil.dipToPx(20.0F)) {
                return layoutManager.getChildAt(0);
            } else if (recyclerView != null && recyclerView.getAdapter().getItemCount() - 1 == ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() && (layoutManager.getChildAt(layoutManager.getChildCount() - 1).getX() + layoutManager.getChildAt(layoutManager.getChildCount() - 1).getWidth()) <= recyclerView.getWidth() + DeviceInfoUtil.dipToPx(20.0F)) {
                return layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            }
        }
        return super.findSnapView(layoutManager);
    }

}
