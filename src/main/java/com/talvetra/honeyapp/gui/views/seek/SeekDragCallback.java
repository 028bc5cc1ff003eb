/*
 * Hooks driven by SeekItemTouchCallback: drag start on selection, each accepted move with its
 * target, the long-press switch and drag end.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.support.v7.widget.RecyclerView;

/**
 * Seek recycler callback
 */

public interface SeekDragCallback {

    void onDragStarted(RecyclerView.ViewHolder viewHolder);

    void onItemMoved(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target);

    boolean isLongPressDragEnabled();

    void onDragFinished(RecyclerView.ViewHolder viewHolder);
}
