/*
 * Shows one user's videos as an auto-playing, paged timeline that starts from a list handed in by
 * the caller and then pages in more videos through a request built by the subclass. setVideoList
 * and setSelectedIndex must be called before initDatas. initDatas runs refreshVideos, which copies
 * the supplied list and then calls onVideosLoaded; that method scrolls to selectedIndex and
 * fetches the profile of the video there. Each page change fetches the current video's profile and
 * posts it as a GenerateVideoEvent; if the fetch fails, a dialog is shown whose button finishes
 * the host activity. loadMoreData stamps the user fields onto each new item, drops duplicates by
 * video id, and appends the rest to both videoList and the adapter.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.framework.view.emptylistview.EmptyTimelineMyVideoView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.GetVideoProfileRequest;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.UserVideoBase;
import com.talvetra.honeyapp.api.beans.VideoProfileGet;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.cache.DedupFilter;
import com.talvetra.honeyapp.clip.GenerateVideoEvent;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.gui.activities.HoneyListVideoPlayActivity;
import com.talvetra.honeyapp.gui.views.videolistviewnew.CommonCardView;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsTimeLineUserVideoFragment extends BaseTimelineSubFragment {

    /**
     * Start position in the supplied list; onVideosLoaded copies it into currentIndex, so it must
     * be set before the data loads.
     */
    protected int selectedIndex;

    /**
     * Taken from the first supplied video in refreshVideos and written onto every item that
     * loadMoreData receives.
     */
    protected String userHid;
    protected String userName;
    protected String userAvatar;
    protected int recommendFollow;

    /**
     * The list the screen opens with; refreshVideos copies it and sends no request of its own.
     */
    protected List<GenerateVideoEntity> suppliedVideoList;
    /**
     * Duplicate filter keyed by video id; onListChanged resets it.
     */
    protected DedupFilter<GenerateVideoEntity> pagedHelper = new DedupFilter<GenerateVideoEntity>() {
        @Override
        public Object keyOf(GenerateVideoEntity item) {
            return item.getVideoid();
        }
    };

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }
    public void setVideoList(List<GenerateVideoEntity> list){
        this.suppliedVideoList = list;
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        // An empty list shows an EmptyTimelineMyVideoView instead of a blank pager.
        recyclerView.setAutoShowEmptyView(true);
        recyclerView.setEmptyView(new EmptyTimelineMyVideoView(getActivity()));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Pull-to-refresh is off, so this list only grows through loadMoreData.
        refreshLayout.setEnabled(false);
        setSelected(true);
        autoPlayEnabled = true;
        // Tab index 2 and page 2 match the value that getPageIndex returns.
        ObservableStates.UiState.getInstance().setTimelineTabIndex(2);
        setSelectedPage(2);
    }

    @Override
    public void playItemAt(int targetIndex) {
        // Playback starts only if the position has a laid-out TimelineViewHolder; an off-screen
        // position gives a null holder, and then nothing happens.
        int currentIndex = targetIndex;

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentIndex);
        if(holder != null && holder instanceof TimelineViewHolder){
            TimelineViewHolder viewHolderForAdapterPosition = (TimelineViewHolder) holder;
            if(viewHolderForAdapterPosition != null){
                viewHolderForAdapterPosition.startPlayback();
            }
        }
    }

    @Override
    public void onPageSelected(int selectedPage) {
        refreshLayout.setEnabled(false);
        // The bounds check below means an index past the end still moves currentIndex but fetches
        // no profile.
        currentIndex = selectedPage;
        playCurrentItem();
        if (videoList.size() > 0 && currentIndex < videoList.size()) {
            fetchVideoProfile(videoList.get(currentIndex).getVideoid());
        }
    }

    @Override
    protected void onListChanged() {
        pagedHelper.reset();
    }

    @Override
    protected void initDatas() {
        refreshVideos(null);
    }

    @Override
    protected void refreshVideos(final RefreshCallback cb) {
        // The list is rebuilt from the supplied videos and not fetched. loadMode 1 makes the first
        // loadMoreData send a request, and pageOffset starts after the supplied items: with 10
        // supplied videos, pageOffset is 10.
        videoList.clear();
        videoList.addAll(suppliedVideoList);
        loadMode = 1;
        pageOffset = suppliedVideoList.size();
        // cb is told the refresh is done only after the adapter has the data and the view has
        // scrolled.
        onVideosLoaded();
        if (cb != null) cb.onDone();
        // With an empty supplied list, the user fields keep their previous values.
        if(videoList.size()>0){
            userHid = videoList.get(0).getHid();
            userName= videoList.get(0).getName();
            userAvatar = videoList.get(0).getAvatar();
            recommendFollow=videoList.get(0).getRecommend_follow();
        }
    }

    @Override
    protected void onVideosLoaded() {
        ((HoneyListVideoPlayActivity)getActivity()).showLoadingView(false);
        // An out-of-range selectedIndex is still passed to scrollToPosition, but the guard below
        // skips the profile fetch.
        currentIndex = selectedIndex;
        if (currentIndex == videoList.size() - 1) {
        }
        adapter.setData(videoList);
        pagingHelper.scrollToPosition(currentIndex);
        if (videoList.size() <= 0) {
            recyclerView.setAutoShowEmptyView(true);
        }
        if (currentIndex >= 0 && currentIndex < videoList.size()) {
            fetchVideoProfile(videoList.get(currentIndex).getVideoid());
        }
    }

    @Override
    protected void resetData() {

    }
    protected abstract <T extends ApiBean> ApiRequest<T> createRequest(Class<T> beanClass);
    /**
     * On success the profile data is broadcast as a GenerateVideoEvent; on any error a dialog says
     * the video was deleted, and tapping it finishes the host activity.
     */
    public void fetchVideoProfile(String videoid) {
        new GetVideoProfileRequest(videoid)
                .holdBy(this)
                .post(new ApiCallback<VideoProfileGet>() {
                    @Override
                    public void onSuccess(VideoProfileGet bean) {
                        super.onSuccess(bean);
                        SystemEventPoster.postEvent(new GenerateVideoEvent(bean.getData()));
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        HalfAlertDialog dialog = HalfAlertDialog.create(
                                getActivity(),
                                DeviceInfoUtil.getStringRes(R.string.honey_video_has_delete),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getActivity().finish();
                                    }
                                }
                        );
                        // Outside touches cannot close the dialog, so its button is the only way
                        // out.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results reach the share dialog only while one exists.
        if(shareDialog != null)
            shareDialog.forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getPlayerKey() {
        // Player key used by the base timeline for this screen.
        return 1;
    }


    /**
     * 加载更多数据
     */
    @Override
    protected void loadMoreData(final LoadCallback cb) {
        // loadMode holds the server's remain value, and a value above zero means more pages exist.
        // Otherwise cb is told at once, with false, that nothing more will load.
        if (loadMode > 0) {
            createRequest(UserVideoBase.class)
                    .post(new ApiCallback<UserVideoBase>() {

                        @Override
                        public void onSuccess(UserVideoBase bean) {
                            super.onSuccess(bean);
                            if (adapter == null || pagedHelper == null) {
                                return;
                            }
                            // pageOffset grows by the response's index field and pageCount by its
                            // count field; both advance before the duplicates are removed.
                            pageOffset += bean.getData().getIndex();
                            loadMode = bean.getData().getRemain();
                            int findex = bean.getData().getLists().size();
                            // Copies the user fields from the supplied list onto each fetched
                            // entry, so new cards show the same user as the first page.
                            for(int i=0;i<findex;i++){
                                bean.getData().getLists().get(i).setAvatar(userAvatar);
                                bean.getData().getLists().get(i).setName(userName);
                                bean.getData().getLists().get(i).setHid(userHid);
                                bean.getData().getLists().get(i).setRecommend_follow(recommendFollow);
                            }
                            // Entries whose video id pagedHelper has already seen are dropped
                            // before the merge.
                            List<GenerateVideoEntity> morelist = pagedHelper.removeDuplicates(bean.getData().getLists());

                            //  合并数据
                            videoList.addAll(morelist);
                            pageCount += bean.getData().getCount();
                            // The adapter is given its own list holding the same new items.
                            List<GenerateVideoEntity> morlist = new ArrayList<>();
                            morlist.addAll(morelist);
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
                            // onFinish follows both success and error, so cb always hears whether
                            // more pages remain.
                            resetData();
                            if (cb != null) cb.onLoaded(loadMode > 0);
                        }
                    });
        }else {
            if (cb != null) cb.onLoaded(loadMode > 0);
        }
    }

    @Override
    protected View getEmptyView() {
        // No empty view here; setupViews has already set one on the recycler view.
        return null;
    }

    @Override
    protected CommonCardView.PlayCallback getCardConfig() {
        return null;
    }

    @Override
    protected int getPageIndex() {
        return 2;
    }

}
