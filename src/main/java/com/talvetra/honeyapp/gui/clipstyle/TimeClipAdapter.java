/*
 * Shows Long values as selectable rows. A tap asks the TimeClipListener whether that row may be
 * selected, and only a yes redraws the list.
 */
package com.talvetra.honeyapp.gui.clipstyle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.music.TimeViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class TimeClipAdapter extends BaseRecyclerAdapter<Long> {


    TimeClipListener listener;

    /**
     * Refers only to the most recently created holder; each onCreateViewHolder call replaces it.
     */
    TimeViewHolder holder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_time_clip_style_item, parent, false));
        holder.setListener(new TimeViewHolder.TimeSelectListener() {
            @Override
            public boolean canSelect(int pos) {
                // The listener decides. With none set, every tap is refused. A yes refreshes all
                // rows so the previous selection is redrawn as well.
                if (listener != null) {
                    boolean can = listener.onTimeClick(pos);
                    if (can) notifyDataSetChanged();
                    return can;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TimeViewHolder) holder).bind(getItemAt(position), position);
    }

    public void setListener(TimeClipListener listener) {
        this.listener = listener;
    }

    public interface TimeClipListener {
        boolean onTimeClick(int position);
    }

}
