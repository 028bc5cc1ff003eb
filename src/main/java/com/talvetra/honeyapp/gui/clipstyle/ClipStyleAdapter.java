/*
 * Shows clip style entries in a RecyclerView and reports the tapped position to a
 * StyleSelectedListener. checkBlockDurations should run before holders are created, since its
 * result is handed to each new EffectClipViewHolder. A selection redraws every row, then notifies
 * the listener.
 */
package com.talvetra.honeyapp.gui.clipstyle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.gui.music.EffectClipViewHolder;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ClipStyleAdapter extends BaseRecyclerAdapter<EffectClipStyle.DataEntity.ListEntity> {


    /**
     * Null until setListener is called; while it is null, selections are still redrawn but not
     * reported.
     */
    StyleSelectedListener listener;

    // Any clip shorter than 2000 marks the clips as not long enough
    public void checkBlockDurations(List<VideoClip> list) {
        int length = list.size();
        for (int i = 0; i < length; i++) {
            VideoClip clipTemplate = list.get(i);
            // Nothing sets longEnough back to true, so once a call finds a short clip, later calls
            // cannot restore it.
            if (clipTemplate.getCutDuration() < 2000L) {
                longEnough = false;
                break;
            }
        }
    }

    /**
     * Read only when a holder is created, so holders built before a change keep the value they
     * were given.
     */
    boolean longEnough = true;
    /**
     * Refers only to the most recently created holder; each onCreateViewHolder call replaces it.
     */
    EffectClipViewHolder holder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new EffectClipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_clip_style_item, parent, false), longEnough);
        holder.setListener(new EffectClipViewHolder.EffectSelectListener() {
            @Override
            public void onSelected(int pos) {
                // All rows are redrawn so the previously selected row also updates before the
                // listener hears of the new pick.
                notifyDataSetChanged();
                if (listener != null) listener.onStyleSelected(pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EffectClipViewHolder) holder).bind(getItemAt(position), position);
    }

    public void setListener(StyleSelectedListener listener) {
        this.listener = listener;
    }

    public interface StyleSelectedListener {
        void onStyleSelected(int position);
    }

}
