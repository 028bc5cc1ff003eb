/*
 * Lists video clips for the subtitle screen, inflating each row from the subtitle video item
 * layout into an EditImageViewHolder and binding it with the clip and its position.
 */
package com.talvetra.honeyapp.gui.adapters.subtitle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.subtitle.EditImageViewHolder;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class SubtitleVideoAdapter extends BaseRecyclerAdapter<VideoClip> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_subtitle_video_item_layout, parent, false);
        // The cast in onBindViewHolder relies on this being the only holder type created here.
        return new EditImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EditImageViewHolder)holder).bind(getItemAt(position), position);
    }
}
