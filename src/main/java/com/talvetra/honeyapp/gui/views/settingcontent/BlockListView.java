/*
 * A settings panel listing blocked users, with a swipe-to-delete row for each. Construction
 * inflates the layout, gives the recycler view a vertical linear layout, the default item animator
 * and an empty placeholder it shows on its own, then sends a single blocked-users request. On
 * success the response's list replaces the adapter data. onError does nothing, so after a failure
 * the list keeps what it had, which at startup is nothing. Deletion starts from a row holder's
 * callback, which passes the entity back to the adapter for removal and a refresh.
 */
package com.talvetra.honeyapp.gui.views.settingcontent;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptyBlockView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.GetBlockedUsersRequest;
import com.talvetra.honeyapp.api.beans.UserRelationBlocks;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class BlockListView extends LinearLayout {
    MoliveRecyclerView recyclerView;
    BlockListAdapter adapter;

    public BlockListView(Context context) {
        super(context);
        initView(context, null);
    }

    public BlockListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BlockListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BlockListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Shared by every constructor, so the request below is sent once for each instance built.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.honey_view_block_list, this);
        recyclerView = (MoliveRecyclerView)findViewById(R.id.block_list_rlv);
        adapter = new BlockListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(new EmptyBlockView(getContext()));
        recyclerView.setAutoShowEmptyView(true);

        // One request with the arguments 0 and 100. Results arrive through the callback and are
        // applied only by onSuccess.
        new GetBlockedUsersRequest(0, 100).holdBy(null).post(new ApiCallback<UserRelationBlocks>() {
            @Override
            public void onSuccess(UserRelationBlocks bean) {
                super.onSuccess(bean);
                // Replaces the adapter's items with the lists entity from the response body.
                adapter.setData(bean.getData().getLists());
            }

            @Override
            public void onError(int ec, String em) {

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Holds ListsEntity items. Each row is a BlockListViewHolder built with a delete callback
     * bound to this adapter.
     */
    public class BlockListAdapter extends BaseRecyclerAdapter<UserRelationBlocks.DataEntity.ListsEntity> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a delete callback that removes the entry the holder reports.
            return new BlockListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_block, parent, false), new BlockListViewHolder.BlockItemDeleteListener() {
                @Override
                public void onItemDelete(UserRelationBlocks.DataEntity.ListsEntity entity) {
                    // The index is looked up from the entity instead of a stored bind position, so
                    // it stays right after earlier rows were removed. indexOf matches by equals
                    // and takes the first match.
                    removeItem(getItems().indexOf(entity));
                }
            });
        }

        /**
         * Passes both the item and its current position to the holder's bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BlockListViewHolder)holder).bind(getItemAt(position), position);
        }


        /**
         * A pos of -1 (an entry already removed, as when delete was tapped twice) removes nothing.
         */
        private void removeItem(int pos) {
            if (pos >= 0) {
                // An int argument selects remove by index, not remove by object.
                getItems().remove(pos);
                // A full refresh rebinds every row to the shortened list.
                notifyDataSetChanged();
            }
        }
    }
}
