/*
 * Shows suggested videos in a two-column grid under a blank 80dp header, with pull-to-refresh and
 * load-more. A DiscoverPresenter, attached when the views are set up and detached on destroy,
 * fetches pages and calls back onRefreshSuccess or onLoadMoreSuccess. Those update both the
 * adapter and suggestVideoList in step. A click navigates to a video list, passing the whole list
 * and the clicked position. The adapter's players are released on pause and on destroy, and each
 * scroll state is forwarded to the adapter.
 */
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
    private MoliveRecyclerView suggestRecyclerView;
    private SuggestAdapter suggestAdapter;
    private HoneySmartRefreshLayout suggestRefreshLayout;
    /**
     * A copy of the adapter's items in the same order, used only to pass the list on click.
     */
    List<HomeDiscoverIndex.DataEntity.ListsEntity> suggestVideoList = new ArrayList<>();
    private DiscoverPresenter presenter;

    public FrameLayout container;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_suggest_fragment_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        container = (FrameLayout) contentView.findViewById(R.id.container);
        suggestRefreshLayout = (HoneySmartRefreshLayout) contentView.findViewById(R.id.swipe_container);
        suggestRecyclerView = (MoliveRecyclerView) contentView.findViewById(R.id.recycler_view);
        // Two spans per row; the span lookup below lets the header take both.
        MoliveRecyclerView.MoliveGridLayoutManager mgm = new MoliveRecyclerView.MoliveGridLayoutManager(getContext(), 2);
        suggestRecyclerView.setLayoutManager(mgm);
        suggestRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // One dp on every side gives a 2dp gap between neighbouring cells and 1dp at the
                // grid edges.
                outRect.left = DeviceInfoUtil.dipToPx(1f);
                outRect.top = DeviceInfoUtil.dipToPx(1f);
                outRect.right = DeviceInfoUtil.dipToPx(1f);
                outRect.bottom = DeviceInfoUtil.dipToPx(1f);
            }
        });
        ((SimpleItemAnimator) suggestRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With change animations off and every duration zero, data updates redraw at once.
        suggestRecyclerView.getItemAnimator().setChangeDuration(0);
        suggestRecyclerView.getItemAnimator().setAddDuration(0);
        suggestRecyclerView.getItemAnimator().setMoveDuration(0);
        suggestRecyclerView.getItemAnimator().setRemoveDuration(0);
        suggestAdapter = new SuggestAdapter();
        suggestAdapter.setRecyclerView(suggestRecyclerView);
        suggestRecyclerView.setAdapter(suggestAdapter);
        mgm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header's view type returns 2, so it fills a row alone; every other item
                // returns 1, so videos sit two per row.
                if (suggestAdapter != null) {
                    int viewType = suggestAdapter.getItemViewType(position);
                    if (viewType == MoliveRecyclerView.HEADER_VIEW_TYPE_BASE) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        // A blank 80dp header pushes the first row of videos down.
        View textView = new View(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtil.dipToPx(80f));
        textView.setLayoutParams(lp);
        suggestRecyclerView.addHeaderView(textView);
        // Attached only after the views exist; initDatas and doLoadMore both check it for null
        // before calling through.
        presenter = new DiscoverPresenter();
        presenter.attachView(this);
    }

    /**
     * Both onPause and onDestroy call this, so the adapter's players are released rather than only
     * paused.
     */
    public void stopPlayers() {
        if (suggestAdapter != null) {
            suggestAdapter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (suggestAdapter != null) {
            suggestAdapter.pauseAll();
        }
    }

    @Override
    protected int getPlayerKey() {
        return 0;
    }

    @Override
    protected void initDatas() {
        if (presenter != null) {
            presenter.loadFirstPage();
        }
    }

    @Override
    protected void initViews() {

        suggestRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state reaches the adapter before the visible items are acted on.
                suggestAdapter.setScrollState(newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    suggestAdapter.pauseVisibleItems();
                } else {
                    suggestAdapter.resumeVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        suggestRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                doLoadMore();
            }
        });

        suggestRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Reloads the first page, and its result replaces the whole list in
                // onRefreshSuccess.
                initDatas();
            }
        });

        // opens the video list at the clicked position
        suggestAdapter.setOnItemClickListener(position -> {
            Bundle bundle = new Bundle();
            // suggestVideoList holds the same items in the same order as the adapter, so the clicked
            // position indexes this array. toArray gives an Object[], which can be stored as a
            // Serializable.
            bundle.putSerializable("KEY_SUGGEST_VIDEO_INFO_LIST", suggestVideoList.toArray());
            // The flag comes from the inherited loadMode field being 1.
            GotoHelper.startGoto(GotoHelper.createSuggestGoto(position, loadMode == 1), bundle,
                    NavigationMode.DEFAULT);
        });
    }

    @Override
    protected void doLoadMore() {
        if (presenter != null) {
            presenter.loadNextPage();
        }
    }

    @Override
    public void onRefreshSuccess(List<HomeDiscoverIndex.DataEntity.ListsEntity> videos) {
        if (suggestAdapter != null) {
            // A refresh replaces both the adapter data and suggestVideoList. A load-more appends to
            // both, keeping the two aligned.
            suggestAdapter.setData(videos);
        }
        if (suggestVideoList == null) {
            suggestVideoList = new ArrayList<>();
        }
        suggestVideoList.clear();
        suggestVideoList.addAll(videos);
        // Only the refresh indicator is ended here; load-more ends its indicator through
        // showLoadMoreIndicator.
        suggestRefreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMoreSuccess(List<HomeDiscoverIndex.DataEntity.ListsEntity> videos) {
        if (suggestAdapter != null) {
            suggestAdapter.addData(videos);
        }
        if (suggestVideoList == null) {
            suggestVideoList = new ArrayList<>();
        }
        suggestVideoList.addAll(videos);
    }

    @Override
    public void showLoadMoreIndicator() {
        suggestRefreshLayout.finishLoadmore();
    }

    @Override
    public void showNoMoreData() {
        // With items shown, the footer stays and marks that no pages remain; with nothing shown,
        // the footer is removed.
        if (suggestAdapter != null && suggestAdapter.getItemCount() > 0) {
            suggestRefreshLayout.setLoadmoreFinished(true);
            suggestRefreshLayout.finishLoadmore();
        } else {
            suggestRefreshLayout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter) null);
        }
    }

    @Override
    public void scrollToFirst() {
        if (suggestRecyclerView != null) {
            suggestRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected <T extends ApiBean> ApiRequest<T> createRefreshRequest() {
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
        // stopPlayers runs before the detach, so the adapter is released first; false is passed
        // unchanged to the presenter.
        presenter.detachView(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayers();
    }
}
