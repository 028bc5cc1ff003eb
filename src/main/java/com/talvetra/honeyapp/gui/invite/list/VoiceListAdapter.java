/*
 * Lists VoiceItem entries in VoiceTextHolder rows inflated from the parent's context. Each row is
 * given the listener passed at construction, and binding passes the item and its position to the
 * holder.
 */
package com.talvetra.honeyapp.gui.invite.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.text.holder.VoiceTextHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class VoiceListAdapter extends BaseRecyclerAdapter<VoiceTextHolder.VoiceItem> {

    ItemListener listener;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Caller-set integer; this adapter only stores and returns it and does not pass it to holders.
     */
    int type;

    public VoiceListAdapter(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        return new VoiceTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_for_voice, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VoiceTextHolder) holder).bind(getItemAt(position), position);
    }
}
