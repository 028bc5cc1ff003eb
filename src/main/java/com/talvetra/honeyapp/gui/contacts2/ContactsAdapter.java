/*
 * Shows a contact list that mixes matched users, tip rows and contacts to invite, with the kind
 * chosen by each item's class in getItemViewType. onCreateViewHolder and onBindViewHolder switch
 * on that same type to pick layout and holder. The matched and invite holders share the
 * LifeHolderOwner given to the constructor. findMatchedPosition maps a follow event back to the
 * row of the matching user.
 */
package com.talvetra.honeyapp.gui.contacts2;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ContactsDealRelation;
import com.talvetra.honeyapp.clip.FollowEvent;
import com.talvetra.honeyapp.foundation.util.ContactUtil;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.holder.contact.ContactInviteViewHolder;
import com.talvetra.honeyapp.gui.holder.contact.ContactItem;
import com.talvetra.honeyapp.gui.holder.contact.InfoViewHolder;
import com.talvetra.honeyapp.gui.holder.contact.MatchedContactViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class ContactsAdapter extends BaseRecyclerAdapter<ContactItem> {

    /**
     * Passed to the matched and invite holders only; InfoViewHolder is built without it.
     */
    LifeHolderOwner lifecycle;
    public ContactsAdapter(LifeHolderOwner lifecycle){
        this.lifecycle = lifecycle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder vh = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_layout_contact_cell_matched, parent, false);
                vh = new MatchedContactViewHolder(view,lifecycle);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_layout_contact_cell_tag_view, parent, false);
                vh = new InfoViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_layout_contact_cell_matched_not, parent, false);
                vh = new ContactInviteViewHolder(view,lifecycle);
                break;
        }
        // Only types 1, 2 and 3 build a holder; any other type leaves vh as null.
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ((MatchedContactViewHolder) holder).bind(getItemAt(position), position);
                break;
            case 2:
                ((InfoViewHolder) holder).bind(getItemAt(position), position);
                break;
            case 3:
                ((ContactInviteViewHolder) holder).bind(getItemAt(position), position);

                break;

        }
    }


    // 1: matched contact, 2: tip item, 3: contact to invite
    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, so an item that fits several classes gets the first type. An
        // item that fits none maps to -1.
        if (getItemAt(position) instanceof ContactsDealRelation.DataEntity.MatchedEntity) return 1;
        if (getItemAt(position) instanceof ContactUtil.ContactBean) return 3;
        if (getItemAt(position) instanceof ContactUtil.TxlTipItem) return 2;
        return -1;
    }

    /**
     * Returns the first matched entry whose hid equals the event's user id ignoring case; for
     * example, "AB12" matches "ab12". Returns -1 for an empty id, a null or empty list, or no
     * match. Tip and invite items are skipped.
     */
    public int findMatchedPosition(FollowEvent event) {
        if (TextUtils.isEmpty(event.getUserId())) return -1;
        if (getItems() == null || getItemCount() <= 0) return -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i) instanceof ContactsDealRelation.DataEntity.MatchedEntity && event.getUserId().equalsIgnoreCase(((ContactsDealRelation.DataEntity.MatchedEntity) getItemAt(i)).getHid()))
                return i;
        }
        return -1;
    }
}
