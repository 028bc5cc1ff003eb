/*
 * Feeds follow-relation list entries into FollowViewHolder rows inflated from the follow item
 * layout. Every holder gets the adapter's fans flag, so one adapter class serves both lists, and
 * binding hands each holder its entry and position.
 */
package com.talvetra.honeyapp.gui.adapters.follow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserRelationRelation;
import com.talvetra.honeyapp.gui.follow.FollowViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class FollowListAdapter extends BaseRecyclerAdapter<UserRelationRelation.DataEntity.ListsEntity> {
    /**
     * Fixed at construction and passed unchanged to each holder created.
     */
    private boolean isFans;

    public FollowListAdapter(boolean isFans) {
        this.isFans = isFans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_list_item_my_follow, parent, false), isFans);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FollowViewHolder)holder).bind(getItemAt(position), position);
    }
}
