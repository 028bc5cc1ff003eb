/*
 * Shows a list of suggested videos handed in by the caller, then pages more suggestions from the
 * home feed service. setSuggestData stores the list, the start position and whether paging is
 * allowed. onCreateView then calls refreshVideos, which copies each entry's video into videoList
 * and, after a delay, shows the list scrolled to that position. loadMoreData requests the SUGGEST
 * feed from pageOffset, drops entries whose video id was already seen, and appends the rest to
 * both videoList and the adapter.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.honeyapp.api.HomeFeedRequest;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.cache.DedupFilter;
import com.talvetra.honeyapp.effect.MobileDataSettings;
import com.talvetra.honeyapp.gui.views.videolistviewnew.CommonCardView;
import com.talvetra.honeyapp.player.VideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline page that shows a list of suggested videos handed in by the caller.
 */
public class NewTimelineSuggestFragment extends BaseTimelineSubFragment {


    /**
     * Set by setSuggestData, which must run before onCreateView because refreshVideos iterates
     * this list.
     */
    List<HomeDiscoverIndex.DataEntity.ListsEntity> suggestList;


    /**
     * Deduplicates feed entries by video id. An entry with no video falls back to itself as the
     * key, so it is compared by the entity's own equality rather than by an id.
     */
    protected DedupFilter<HomeDiscoverIndex.DataEntity.ListsEntity> videoIdMapper = new DedupFilter<HomeDiscoverIndex.DataEntity.ListsEntity>() {
        @Override
        public Object keyOf(HomeDiscoverIndex.DataEntity.ListsEntity listsEntity) {
            return listsEntity.getSource() == null ? listsEntity : listsEntity.getSource().getVideoid();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        refreshVideos(null);
        return v;
    }

    /**
     * canLoadMore becomes loadMode 1 or 0. loadMoreData later overwrites that field with the
     * server's remain value and reports it as loadMode > 0.
     */
    public void setSuggestData(List<HomeDiscoverIndex.DataEntity.ListsEntity> list, int position,boolean canLoadMore) {
        suggestList = list;
        currentIndex = position;
        loadMode = canLoadMore ? 1 : 0;
    }


    @Override
    protected void initDatas() {

    }

    /**
     * Empties both the fragment's list and the adapter's own data list, then notifies the adapter
     * so no old cards stay on screen.
     */
    public void releaseResources() {
        videoList.clear();
        if (adapter!=null){
            adapter.getDataList().clear();
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    protected View getEmptyView() {
        return null;
    }

    @Override
    protected CommonCardView.PlayCallback getCardConfig() {
        return null;
    }

    @Override
    protected void onListChanged() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getPlayerKey() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared player is resumed only when playback over mobile data is allowed.
        if (MobileDataSettings.isMobileDataAllowed()){
            VideoPlayerManager.getInstance().resume();
        }
    }

    @Override
    protected void refreshVideos(final RefreshCallback cb) {
        // No network request is made here: the pull-to-refresh indicator is closed at once and the
        // list is rebuilt from suggestList.
        refreshLayout.finishRefresh();
        videoList.clear();
        if (videoList != null) {
            for (HomeDiscoverIndex.DataEntity.ListsEntity entity : suggestList) {
                // Entries without a video are skipped. For the others, the entry's log id is
                // copied onto its video before the video is listed.
                if (entity != null && entity.getSource() != null) {
                    entity.getSource().setLogid(entity.getLogid());
                    videoList.add(entity.getSource());
                } else {
                    continue;
                }
            }
        }


        // The next server page starts after the handed-in videos, counted after skipping. For
        // example, 12 entries with 2 lacking a video give pageOffset 10.
        pageOffset = videoList.size();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onVideosLoaded starts over at page 0; the list opens at the handed-in position.
                int position = currentIndex;
                onVideosLoaded();
                currentIndex = position;
                recyclerView.scrollToPosition(currentIndex);
            }
        }, 500);


    }

    @Override
    protected int getPageIndex() {
        return 0;
    }

    @Override
    protected void loadMoreData(final LoadCallback cb) {
        new HomeFeedRequest(pageOffset, pageSize, pageCount, HomeFeedRequest.HomeFeedType.SUGGEST)
                .holdBy(NewTimelineSuggestFragment.this)
                .post(new ApiCallback<HomeDiscoverIndex>() {
                    @Override
                    public void onSuccess(HomeDiscoverIndex bean) {
                        super.onSuccess(bean);
                        // The offset grows by the raw count the server returned, before duplicates
                        // are removed. So 20 returned with 3 repeats moves pageOffset by 20 while
                        // only 17 cards are added.
                        pageOffset += bean.getData().getLists().size();
                        loadMode = bean.getData().getRemain();

                        List<HomeDiscoverIndex.DataEntity.ListsEntity> morelist = videoIdMapper.removeDuplicates(bean.getData().getLists());
                        List<GenerateVideoEntity> morlist = new ArrayList<>();
                        for (HomeDiscoverIndex.DataEntity.ListsEntity entity : morelist) {
                            if(entity.getSource()!=null){
                                entity.getSource().setLogid(entity.getLogid());
                            }
                            videoList.add(entity.getSource());
                            morlist.add(entity.getSource());
                        }


                        // pageCount adds up the count field of each response and is sent with the
                        // next request.
                        pageCount += bean.getData().getCount();
                        adapter.addData(morlist);
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        // Runs resetData, which is empty here, then tells the caller whether more
                        // pages remain, using loadMode as last set.
                        super.onFinish();
                        resetData();
                        if (cb != null) {
                            cb.onLoaded(loadMode > 0);
                        }

                    }
                });
    }

    @Override
    protected void resetData() {

    }

}
