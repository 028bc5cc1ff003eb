/*
 * Lists either fans or followed accounts, chosen by the type string. initViews binds the views,
 * sets the title and empty view for the type, and creates the adapter and a presenter for the same
 * type. The presenter is attached and refreshed on every resume and detached on pause. It pushes
 * data back through replaceAllFollowList, addAllFollowList and the footer show and hide calls, and
 * scrolling to the end asks it for more through doLoadMore.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptyFansView;
import com.talvetra.framework.view.emptylistview.EmptyFollowView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserRelationRelation;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.adapters.follow.FollowListAdapter;
import com.talvetra.honeyapp.gui.user.relation.FollowListPresenter;
import com.talvetra.honeyapp.gui.user.relation.FollowListView;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.LoadMoreRecyclerView;

import java.util.List;

public class HoneyRelationActivity extends BaseHoneyLifeHoldActivity implements FollowListView {


    @Bind(R.id.relation_recycler_view)
    LoadMoreRecyclerView mRecyclerView;
    @Bind(R.id.relation_title_tv)
    EmoteTextView relationTitleTv;

    public static final String FANS = "fans";
    public static final String FOLLOW = "follow";

    /**
     * Expected to be FANS or FOLLOW. Any other value leaves the title and empty view unset, but
     * the adapter and presenter are still built.
     */
    @FieldAnnotation(name = "KEY_RELATION_TYPE_URL")
    private String type;

    FollowListAdapter adapter;
    FollowListPresenter followPresenter;

    @OnClick(R.id.relation_back_btn)
    void onBackBtnClick(View v) {
        thisActivity().finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attach comes before refresh, and both run on every resume, so the list is reloaded each
        // time the screen comes back.
        followPresenter.attachView(this);
        onLoad();
    }

    @Override
    protected void initViews() {
        // Must run before any use of mRecyclerView or relationTitleTv, which stay null until
        // bound.
        ButterKnife.bind(thisActivity());
        mRecyclerView.setAutoShowEmptyView(true);
        // A grid with a span count of 1 lays the items out as a single column.
        mRecyclerView.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(getBaseContext(), 1));
        if (getIntent() != null) {
            if (FOLLOW.equals(type)) {
                relationTitleTv.setText(getResources().getString(R.string.honey_profile_follows));
                mRecyclerView.setEmptyView(new EmptyFollowView(this));
            } else if (FANS.equals(type)) {
                relationTitleTv.setText(getResources().getString(R.string.honey_profile_fans));
                mRecyclerView.setEmptyView(new EmptyFansView(this));
            }
        }
        // The flag is true only for the fans list.
        adapter = new FollowListAdapter(FANS.equals(type) ? true : false);
        mRecyclerView.setAdapter(adapter);
        followPresenter = new FollowListPresenter(type);
    }

    public void onLoad() {
        followPresenter.refresh();
    }

    @Override
    protected void initEvents() {
        mRecyclerView.setOnLoadingListener(new LoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                doLoadMore();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_follow;
    }

    @Override
    protected void doLoadMore() {
        followPresenter.loadMore();
    }


    @Override
    public void replaceAllFollowList(List<UserRelationRelation.DataEntity.ListsEntity> data) {
        // The update is skipped while no adapter exists.
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    @Override
    public void addAllFollowList(List<UserRelationRelation.DataEntity.ListsEntity> data) {
        if (adapter != null) {
            adapter.addData(data);
        }
    }

    @Override
    public void loadingMoreFooterShow() {
        mRecyclerView.getLoadingButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void loadingMoreFooterHide() {
        mRecyclerView.getLoadingButton().setVisibility(View.GONE);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with attachView in onResume, passing false to the presenter.
        followPresenter.detachView(false);

    }
}
