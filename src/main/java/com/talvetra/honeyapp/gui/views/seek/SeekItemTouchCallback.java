/*
 * ItemTouchHelper callback that allows long-press, horizontal-only drags of the seek list's items
 * and forwards drag start, each accepted move and drag end to a SeekDragCallback. Adapter position
 * 0 and the position one past the adapter count are treated as blank ends: they get no movement
 * flags and are refused as move targets. Swiping is turned off. During a drag near an edge,
 * auto-scroll is suppressed once the header or footer has come far enough into view, so the list
 * stops at its ends.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.talvetra.framework.utils.TaggedLogger;

/**
 * Drag callback for the seek recycler view.
 */

public class SeekItemTouchCallback extends ItemTouchHelper.Callback {

    private SeekDragCallback callback;
    private RecyclerView recyclerView;

    public SeekItemTouchCallback(SeekDragCallback adapter) {
        callback = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        this.recyclerView = recyclerView;
        if (!isItemDraggable(recyclerView, viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT; // only support left or right
        final int swipeFlags = 0; // not support swiping
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return callback.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened; the reorder itself is left to
        // onItemMoved. A blank end is refused as a target, so an item cannot be dragged past it.
        boolean pass = false;
        if (isItemDraggable(recyclerView, target)) {
            callback.onItemMoved(viewHolder, target);
            pass = true;
        }
        return pass;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return super.canDropOver(recyclerView, current, target);
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        // Returns 0 (no auto-scroll) while the header's x is greater than minus half the first
        // item's width. For example, with an item width of 100, a header at x -40 stops the
        // scroll, while a header at -60 falls through to the footer check.
        int result = 0;
        SeekRecyclerView seekRecyclerView = (SeekRecyclerView) recyclerView;
        // Requires the view to be a SeekRecyclerView with at least one header and one footer; the
        // cast and get(0) throw otherwise.
        View header = seekRecyclerView.getHeaderViews().get(0);
        View footer = seekRecyclerView.getFooterViews().get(0);
        if (header != null && header.getX() > -seekRecyclerView.getItemPositionCalculator().getItemWidth(0) / 2.0f) {
            return result;
        } else {
            if (footer != null) {
                TaggedLogger.getDefault().debug((Object) ("===SEEK=====, footer x " + footer.getX() + ", parent width " + recyclerView.getWidth()));
            }
            // width / 2 is integer division. With a width of 1080 and an item width of 100,
            // scrolling stops once the footer's x is below 540 + 50 = 590.
            if (footer != null && footer.getX() < seekRecyclerView.getWidth() / 2 + seekRecyclerView.getItemPositionCalculator().getItemWidth(0) / 2.0f) {
                return result;
            } else {
                return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { // swiping is disabled, so this only logs
        Log.e("BLOCK", "onSwiped");
    }

    private boolean isItemDraggable(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // getAdapterPosition returns NO_POSITION (-1) for a holder pending layout, and that value
        // counts as draggable here.
        return !(viewHolder.getAdapterPosition() == 0
                || viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() + 1); // not start and end blank view
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        TaggedLogger.getDefault().debug((Object) ("===SEEK======, onSelectedChanged, actionState " + actionState));
        // A drag end arrives as ACTION_STATE_IDLE with a null holder, so only starts are
        // forwarded.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            callback.onDragStarted(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Adapter updates are not allowed while the RecyclerView computes layout, so the drag end
        // goes unreported in that case.
        if (!recyclerView.isComputingLayout()) {
            callback.onDragFinished(viewHolder);
        }
    }
}
