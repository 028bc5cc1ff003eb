/*
 * Shows the subtitle fragment's style choices in a recycler list. Each row is inflated from the
 * style item layout into a SubtitleViewHolder, and binding passes that holder the style item and
 * its position, leaving all drawing to the holder.
 */
package com.talvetra.honeyapp.gui.adapters.subtitle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.fragments.HoneyNewSubtitleFragment;
import com.talvetra.honeyapp.gui.subtitle.SubtitleViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class SubtitleStyleAdapter extends BaseRecyclerAdapter<HoneyNewSubtitleFragment.SubtitleStyleItem> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // False keeps the row unattached here, so the parent applies its own layout params when it
        // adds the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_subtitle_style_item_layout, parent, false);

        return new SubtitleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SubtitleViewHolder) holder).bind(getItemAt(position), position);
    }
}
