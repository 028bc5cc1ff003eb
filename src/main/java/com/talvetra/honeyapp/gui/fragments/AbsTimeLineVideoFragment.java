/*
 * Base for the discover-feed timelines: each subclass supplies the refresh request and the
 * load-more request. Every response holds wrapper entries, and each entry is unwrapped to its
 * source video, which gets the entry's log id. A refresh replaces videoList and sets the paging
 * fields; once the request finishes, successful or not, onVideosLoaded and the caller's callback
 * run after a 500 ms delay. Load-more requests run only while the server reports items remaining,
 * and they filter duplicates before appending. The loadDataOnVisible hook runs once per onCreate,
 * when the view exists and the fragment is visible to the user, whichever of the two happens last.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.talvetra.framework.view.emptylistview.EmptyTimelineSuggestView;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.cache.DedupFilter;
import com.talvetra.honeyapp.gui.views.videolistviewnew.CommonCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页发现的base fragment
 */
public abstract class AbsTimeLineVideoFragment extends BaseTimelineSubFragment {

    /**
     * Set on the first onViewCreated; once it is non-null, setUserVisibleHint knows the view is
     * ready.
     */
    private View rootView;

    /**
     * 第一次数据获取
     */
    protected boolean needsInitialLoad = true;

    /**
     * The key is the source video id; an entry without a source is its own key.
     */
    protected DedupFilter<HomeDiscoverIndex.DataEntity.ListsEntity> suggestPagedHelper = new DedupFilter<HomeDiscoverIndex.DataEntity.ListsEntity>() {
        // Entries with a source are keyed by the source's video id, so two wrappers of one video
        // count as duplicates; an entry without a source is keyed by the entry object itself.
        @Override
        public Object keyOf(HomeDiscoverIndex.DataEntity.ListsEntity item) {
            return item.getSource() == null ? item : item.getSource().getVideoid();
        }
    };

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        // Discover lists do not start playing videos on their own.
        autoPlayEnabled = false;
    }

    @Override
    protected void refreshVideos(final RefreshCallback cb) {
        //  刷新列表
        createRefreshRequest()
                .holdBy(AbsTimeLineVideoFragment.this)
                .post(new ApiCallback<HomeDiscoverIndex>() {
                    @Override
                    public void onSuccess(HomeDiscoverIndex bean) {
                        super.onSuccess(bean);
                        // An entry that is null, or has no source, ends onSuccess at once: later
                        // entries are not added, and the paging fields below are left unchanged.
                        videoList.clear();
                        if (videoList != null) {
                            for (HomeDiscoverIndex.DataEntity.ListsEntity entity : bean.getData().getLists()) {
                                if (entity == null || entity.getSource() == null) {
                                    return;
                                }
                                // The source video gets the feed entry's log id, because only the
                                // source goes into videoList.
                                entity.getSource().setLogid(entity.getLogid());
                                videoList.add(entity.getSource());
                            }

                        }
                        // pageOffset is reset to the size of this page, and loadMode to the
                        // server's remain count, which gates loadMoreData.
                        pageOffset = bean.getData().getLists().size();
                        pageCount = bean.getData().getCount();
                        loadMode = bean.getData().getRemain();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        super.onError(errCode, errMsg);
                        // For error code -2 with a message, the server's text becomes the empty
                        // view's title.
                        if (emptyView != null && errCode == -2 && !TextUtils.isEmpty(errMsg)) {
                            emptyView.setTitle(errMsg);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The 500 ms delay runs after both success and error, so the list is
                        // rebuilt and cb is notified either way.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onVideosLoaded();
                                if (cb != null) cb.onDone();
                            }
                        }, 500L);
                    }
                });

    }

    /**
     * 加载更多数据
     */
    @Override
    protected void loadMoreData(final LoadCallback cb) {
        // When nothing remains, this method returns without calling cb.
        if (loadMode > 0) {
            createLoadMoreRequest()
                    .holdBy(AbsTimeLineVideoFragment.this)
                    .post(new ApiCallback<HomeDiscoverIndex>() {

                        @Override
                        public void onSuccess(HomeDiscoverIndex bean) {
                            super.onSuccess(bean);
                            // The offset counts the raw page before duplicates are removed: 20
                            // returned with 3 duplicates adds 20 to pageOffset but appends 17
                            // videos.
                            pageOffset += bean.getData().getLists().size();
                            loadMode = bean.getData().getRemain();
                            List<HomeDiscoverIndex.DataEntity.ListsEntity> morelist = suggestPagedHelper.removeDuplicates(bean.getData().getLists());
                            //  合并数据
                            List<GenerateVideoEntity> morlist = new ArrayList<>();
                            // Each kept entry's source is added both to videoList and to the batch
                            // given to the adapter, so the two stay in the same order.
                            for (HomeDiscoverIndex.DataEntity.ListsEntity entity : morelist) {
                                if (entity.getSource() != null)
                                    entity.getSource().setLogid(entity.getLogid());
                                videoList.add(entity.getSource());
                                morlist.add(entity.getSource());
                            }
                            pageCount += bean.getData().getCount();
                            adapter.addData(morlist);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            super.onError(errCode, errMsg);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // cb hears whether more pages remain after both success and error.
                            resetData();
                            if (cb != null) cb.onLoaded(loadMode > 0);
                        }
                    });
        }
    }

    /**
     * Created in getEmptyView; the refresh error path writes its title.
     */
    EmptyTimelineSuggestView emptyView;

    @Override
    protected void resetData() {

    }

    @Override
    protected View getEmptyView() {
        emptyView = new EmptyTimelineSuggestView(getContext());
        return emptyView;
    }

    @Override
    protected CommonCardView.PlayCallback getCardConfig() {
        return null;
    }

    @Override
    protected void onListChanged() {
        // Clears the duplicate filter so a rebuilt list can accept videos seen before.
        suggestPagedHelper.reset();
    }

    @Override
    protected abstract int getPageIndex();
    protected abstract <T extends ApiBean> ApiRequest<T> createLoadMoreRequest();
    protected abstract <T extends ApiBean> ApiRequest<T> createRefreshRequest();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset in onCreate so each creation loads its data once, and rootView is cleared so
        // onViewCreated records the new view.
        needsInitialLoad = true;
        rootView = null;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView == null) {
            rootView = view;
            // Covers the case where the view is created while the fragment is already visible.
            if (getUserVisibleHint() && needsInitialLoad) {
                loadDataOnVisible();
                needsInitialLoad = false;
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the case where the view existed first and the fragment becomes visible later;
        // needsInitialLoad stops a second load.
        if (rootView != null && needsInitialLoad && isVisibleToUser) {
            loadDataOnVisible();
            needsInitialLoad = false;
        }
    }
    /**
     * Does nothing by default; subclasses put their first-visible load here.
     */
    protected void loadDataOnVisible() {

    }

}
