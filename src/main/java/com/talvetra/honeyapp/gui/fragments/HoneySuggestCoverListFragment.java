package com.talvetra.honeyapp.gui.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvetra.framework.utils.navigation.NavigationMode;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.gui.adapters.suggest.SuggestAdapter;
import com.talvetra.honeyapp.gui.discover.DiscoverPresenter;
import com.talvetra.honeyapp.gui.discover.DiscoverView;
import com.talvetra.honeyapp.gui.views.swipe.HoneySmartRefreshLayout;
import com.talvetra.honeyapp.navigation.GotoHelper;

import java.util.ArrayList;
import java.util.List;

public class HoneySuggestCoverListFragment extends AbsTimeLineVideoFragment implements DiscoverView {
    private MoliveRecyclerView recyclerView2;
    private SuggestAdapter adapter2;
    private HoneySmartRefreshLayout refreshLayout2;
    List<HomeDiscoverIndex.DataEntity.ListsEntity> videoList3 = new ArrayList<>();
    private DiscoverPresenter presenter;

    public FrameLayout container;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_suggest_fragment_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        container = (FrameLayout) contentView.findViewById(R.id.container);
        refreshLayout2 = (HoneySmartRefreshLayout) contentView.findViewById(R.id.swipe_container);
        recyclerView2 = (MoliveRecyclerView) contentView.findViewById(R.id.recycler_view);
        // Two-column grid. The span lookup below lets the header take both columns.
        MoliveRecyclerView.MoliveGridLayoutManager mgm = new MoliveRecyclerView.MoliveGridLayoutManager(getContext(), 2);
        recyclerView2.setLayoutManager(mgm);
        recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 1dp on every side gives 2dp between neighbouring cells and 1dp at the outer
                // edges.
                outRect.left = DeviceInfoUtil.dipToPx(1f);
                outRect.top = DeviceInfoUtil.dipToPx(1f);
                outRect.right = DeviceInfoUtil.dipToPx(1f);
                outRect.bottom = DeviceInfoUtil.dipToPx(1f);
            }
        });
        ((SimpleItemAnimator) recyclerView2.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are off and every duration is zero, so data updates redraw without
        // animation.
        recyclerView2.getItemAnimator().setChangeDuration(0);
        recyclerView2.getItemAnimator().setAddDuration(0);
        recyclerView2.getItemAnimator().setMoveDuration(0);
        recyclerView2.getItemAnimator().setRemoveDuration(0);
        adapter2 = new SuggestAdapter();
        adapter2.setRecyclerView(recyclerView2);
        recyclerView2.setAdapter(adapter2);
        mgm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header type spans both columns; every other item takes one. Before the
                // adapter is set, everything counts as one.
                if (adapter2 != null) {
                    int viewType = adapter2.getItemViewType(position);
                    if (viewType == MoliveRecyclerView.HEADER_VIEW_TYPE_BASE) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        // An empty 80dp header leaves blank space above the first row.
        View textView = new View(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtil.dipToPx(80f));
        textView.setLayoutParams(lp);
        recyclerView2.addHeaderView(textView);
        // Attached here and detached in onDestroy after the players are released.
        presenter = new DiscoverPresenter();
        presenter.attachView(this);
    }

    public void stopPlayers() {
        if (adapter2 != null) {
            adapter2.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter2 != null) {
            // Players are paused on resume and released on pause and on destroy.
            adapter2.pauseAll();
        }
    }

    @Override
    protected int getPlayerKey() {
        return 0;
    }

    @Override
    protected void initDatas2() {
        if (presenter != null) {
            presenter.loadFirstPage();
        }
    }

    @Override
    protected void initViews2() {

        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter gets the new scroll state before the visible items are updated.
                adapter2.setScrollState(newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter2.pauseVisibleItems();
                } else {
                    adapter2.resumeVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        refreshLayout2.a(new com.scwang.smartrefresh.layout.d.b_2() {
            @Override
            public void a(com.scwang.smartrefresh.layout.a.h refreshlayout) {
                doLoadMore2();
            }
        });

        refreshLayout2.a(new com.scwang.smartrefresh.layout.d.d_2() {
            @Override
            public void a_(com.scwang.smartrefresh.layout.a.h refreshlayout) {
                initDatas2();
            }
        });

        // opens the video list at the clicked position
        adapter2.setOnItemClickListener(position -> {
            Bundle bundle = new Bundle();
            // videoList3 holds the same items in the same order as the adapter, so the clicked
            // position indexes this array. toArray gives an Object[], which can be stored as a
            // Serializable.
            bundle.putSerializable("KEY_SUGGEST_VIDEO_INFO_LIST", videoList3.toArray());
            GotoHelper.startGoto(GotoHelper.createSuggestGoto(position, loadMode == 1), bundle,
                    NavigationMode.DEFAULT);
        });
    }

    @Override
    protected void doLoadMore2() {
        if (presenter != null) {
            presenter.loadNextPage();
        }
    }

    @Override
    public void onRefreshSuccess(List<HomeDiscoverIndex.DataEntity.ListsEntity> videos) {
        if (adapter2 != null) {
            // A refresh replaces both the adapter data and videoList3. A load-more appends to
            // both, keeping the two aligned.
            adapter2.setData(videos);
        }
        if (videoList3 == null) {
            videoList3 = new ArrayList<>();
        }
        videoList3.clear();
        videoList3.addAll(videos);
        refreshLayout2.n();
    }

    @Override
    public void onLoadMoreSuccess(List<HomeDiscoverIndex.DataEntity.ListsEntity> videos) {
        if (adapter2 != null) {
            adapter2.addData(videos);
        }
        if (videoList3 == null) {
            videoList3 = new ArrayList<>();
        }
        videoList3.addAll(videos);
    }

    @Override
    public void showLoadMoreIndicator() {
        refreshLayout2.o();
    }

    @Override
    public void showNoMoreData() {
        // Different calls are made depending on whether any items are shown.
        if (adapter2 != null && adapter2.getItemCount() > 0) {
            refreshLayout2.m(true);
            refreshLayout2.o();
        } else {
            refreshLayout2.a((com.scwang.smartrefresh.layout.a.d_2) null);
        }
    }

    @Override
    public void scrollToFirst() {
        if (recyclerView2 != null) {
            recyclerView2.smoothScrollToPosition(0);
        }
    }

    @Override
    protected <T extends ApiBean> ApiRequest<T> createRefreshRequest() {
        // Loading goes through DiscoverPresenter, so these hooks return null.
        return null;
    }

    @Override
    protected <T extends ApiBean> ApiRequest<T> createLoadMoreRequest() {
        return null;
    }

    @Override
    protected int getPageIndex() {
        return 0;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayers();
        // Players are released before the presenter is detached.
        presenter.detachView(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayers();
    }
}
