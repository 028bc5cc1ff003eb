/*
 * Lists LabelInfo items, each shown in a TextFragmentHolder that is inflated from one layout and
 * handed the listener given at construction. Binding passes the item and its position straight to
 * the holder.
 */
package com.talvetra.honeyapp.gui.invite.list;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.text.holder.TextFragmentHolder;
import com.talvetra.honeyapp.gui.views.edit.model.LabelInfo;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class ContactListAdapter extends BaseRecyclerAdapter<LabelInfo> {

    /**
     * The listener is stored and passed to every holder this adapter creates.
     */
    public ContactListAdapter(ItemListener listener) {
        this.listener = listener;
    }

    ItemListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // viewType is ignored, so every type inflates the same layout; the inflater comes from
        // DeviceInfoUtil rather than from the parent's context.
        return new TextFragmentHolder(DeviceInfoUtil.getLayoutInflater().inflate(R.layout.honey_listitem_for_frag, parent, false), listener);
    }

    // Every position gets its own view type.
    @Override
    public int getItemViewType(int position) {
        // Because onCreateViewHolder ignores the type, its only effect is that RecyclerView
        // returns a recycled holder only to the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextFragmentHolder)holder).bind(getItemAt(position), position);
    }
}
