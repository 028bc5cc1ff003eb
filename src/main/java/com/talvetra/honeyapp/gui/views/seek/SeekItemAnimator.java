/*
 * Item animator that records which holders are being added, removed, moved or changed, and reports
 * through an optional callback when each kind has drained and when all four have. Each animateX
 * call puts the holder in its set before handing it to DefaultItemAnimator, and each matching
 * onXFinished takes it out. When that set becomes empty, the callback gets the kind-specific
 * notice and then dispatchAllFinished checks the other sets. The event tag set by the caller is
 * passed unchanged to every notice.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * ItemAnimator
 */

public class SeekItemAnimator extends DefaultItemAnimator {
    private static final String TAG = "SeekRecyclerAnimator";

    /**
     * HashSets, so a holder animated twice before finishing is recorded once and cleared by its
     * first finish.
     */
    private Set<RecyclerView.ViewHolder> movingItems = new HashSet<>();
    private Set<RecyclerView.ViewHolder> removingItems = new HashSet<>();
    private Set<RecyclerView.ViewHolder> addingItems = new HashSet<>();
    private Set<RecyclerView.ViewHolder> changingItems = new HashSet<>();

    public SeekAnimEvent getEvent() {
        return event;
    }

    public void setEvent(SeekAnimEvent itemAnimatorEvent) {
        this.event = itemAnimatorEvent;
    }

    /**
     * Forwarded as-is to every notice; null until setEvent is called.
     */
    private SeekAnimEvent event;

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        addingItems.add(holder);
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Only oldHolder is tracked, so onChangeFinished counts only calls with oldItem true.
        // When both holders are the same, super runs a move instead, tracked by animateMove.
        if (oldHolder != newHolder) {
            changingItems.add(oldHolder);
        }
        return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        removingItems.add(holder);
        return super.animateRemove(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The holder is recorded before super, because DefaultItemAnimator finishes a
        // zero-distance move at once and calls onMoveFinished before returning.
        movingItems.add(holder);
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }

    @Override
    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        if (oldItem) {
            changingItems.remove(item);
            if (callback != null && changingItems.isEmpty()) {
                callback.onChangeDone(event);
                // Runs after the kind-specific notice, so listeners see, for example, onChangeDone
                // and then onAllDone.
                dispatchAllFinished();
            }
        }
        super.onChangeFinished(item, oldItem);
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        // Lets DefaultItemAnimator finish first; only then is the set updated and the callback
        // notified.
        super.onAddFinished(item);
        addingItems.remove(item);
        if (callback != null && addingItems.isEmpty()) {
            callback.onAddDone(event);
            dispatchAllFinished();
        }
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        super.onRemoveFinished(item);
        removingItems.remove(item);
        if (callback != null && removingItems.isEmpty()) {
            callback.onRemoveDone(event);
            dispatchAllFinished();
        }
    }

    @Override
    public void onMoveFinished(RecyclerView.ViewHolder item) {
        super.onMoveFinished(item);
        movingItems.remove(item);
        if (callback != null && movingItems.isEmpty()) {
            callback.onMoveDone(event);
            dispatchAllFinished();
        }

    }

    /**
     * Reports onAllDone only when all four sets are empty. It is called only right after a
     * kind-specific notice, so a finish that leaves another kind running reports nothing here.
     */
    private void dispatchAllFinished() {
        if (addingItems.isEmpty()
                && movingItems.isEmpty()
                && removingItems.isEmpty()
                && changingItems.isEmpty() && callback != null) {
            callback.onAllDone(event);
        }
    }

    /**
     * Optional; while null, finishes still update the sets but nothing is reported.
     */
    private SeekAnimatorCallback callback;

    public void setCallback(SeekAnimatorCallback callback) {
        this.callback = callback;
    }

    public interface SeekAnimatorCallback {
        void onRemoveDone(SeekAnimEvent event);

        void onMoveDone(SeekAnimEvent event);

        void onAddDone(SeekAnimEvent event);

        void onChangeDone(SeekAnimEvent event);

        void onAllDone(SeekAnimEvent event);
    }

    /**
     * Tags the cause of an animation batch; this class only forwards it and never inspects it.
     */
    public enum SeekAnimEvent {
        EVENT_DELETE,
        EVENT_ADD,
        EVENT_DRAG_START,
        EVENT_DRAG_FINISH
    }
}
