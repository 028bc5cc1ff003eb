/*
 * Base for a vertical video timeline that shows one item per page. setupViews wires
 * pull-to-refresh, load-more, the paging layout manager, the adapter and a scroll listener.
 * initDatas starts the first refreshVideos. Subclasses fill videoList and call onVideosLoaded,
 * which resets to item 0, feeds the adapter and picks the footer from loadMode. PagingScrollHelper
 * reports page changes to onPageSelected, which stores currentIndex and starts the visible card;
 * any scroll away from idle sends the attached cards the pause call. Event subscribers keep
 * videoList in step with removals, open-state changes and replaced entries. Three of them are
 * registered only while setSelectedPage marks this page as selected.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.framework.utils.ObservableStates.UiState;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.clip.DetachEvent;
import com.talvetra.honeyapp.clip.GenerateVideoEvent;
import com.talvetra.honeyapp.clip.ShowingEvent;
import com.talvetra.honeyapp.clip.VideoIdEvent;
import com.talvetra.honeyapp.clip.VideoOpenEvent;
import com.talvetra.honeyapp.data.NotifyEventSubscriber;
import com.talvetra.honeyapp.data.PhotoEventSubscriber;
import com.talvetra.honeyapp.data.VoiceEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.effect.MobileDataSettings;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.recycerpager.PagingScrollHelper;
import com.talvetra.honeyapp.gui.views.recycerpager.TimelineItemDecoration;
import com.talvetra.honeyapp.gui.views.share.TimelineShareDialogFragment;
import com.talvetra.honeyapp.gui.views.swipe.HoneySmartRefreshLayout;
import com.talvetra.honeyapp.gui.views.videolistviewnew.CommonCardView;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTimelineSubFragment extends BaseHoneyLifeHoldFragment implements PagingScrollHelper.OnPageSelectedListener{

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_timeline_base;
    }

    protected HoneySmartRefreshLayout refreshLayout;
    protected MoliveRecyclerView recyclerView;
    /**
     * Set true only by the pull-to-refresh listener. Each refresh callback sets it back to false,
     * including initDatas and delayedRefresh, which never set it true.
     */
    protected boolean isRefreshing = false;

    /**
     * Only ends the footer's current load-more animation. Unlike showNoMoreData, it leaves further
     * loading enabled.
     */
    protected void showLoadMoreIndicator() {
        refreshLayout.finishLoadmore();
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Resumes only when mobile data is allowed and this fragment's page index equals the
            // timeline tab that UiState reports as current. Any exception is reported through
            // EventReporter instead of being thrown.
            if (MobileDataSettings.isMobileDataAllowed() && getPageIndex() == UiState.getInstance().getTimelineTabIndex()) {
                if (recyclerView != null) {
                    // Converts the data index to an adapter position by adding the header count.
                    // For example, currentIndex 2 with one header view looks up position 3.
                    RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(currentIndex + recyclerView.getHeaderViews().size());
                    if (h != null && h instanceof BaseTimelineSubFragment.TimelineViewHolder) {
                        Log.e("PLAYER_RESUME", "onResume");
                        ((TimelineViewHolder) h).resumePlayback();
                    }
                }
            }
        } catch (Exception ex) {
            EventReporter.getInstance().reportException(ex);
        }
    }

    public void pauseVisibleVideos() {
        if (recyclerView != null) {
            // Runs whenever scrolling leaves idle. Each attached child's card gets
            // onOrientationChanged(CLOCK_0, true). A child whose holder is not a
            // TimelineViewHolder fails the cast, and the empty catch skips it so the loop keeps
            // going.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                try {
                    View v = recyclerView.getChildAt(i);
                    TimelineViewHolder holder = (TimelineViewHolder) recyclerView.findContainingViewHolder(v);
                    holder.cardView.onOrientationChanged(RecordManager.OrientationChangedListener.Orientation.CLOCK_0, true);
                } catch (Exception ex) {

                }
            }
        }

    }

    protected void showNoMoreData() {
        // With items present, the footer is marked finished so it stops offering more. With an
        // empty or released adapter, the footer is removed altogether.
        if (adapter != null && adapter.getItemCount() > 0) {
            refreshLayout.setLoadmoreFinished(true);
            refreshLayout.finishLoadmore();
        } else {
            refreshLayout.setRefreshFooter((com.scwang.smartrefresh.layout.api.RefreshFooter) null);

        }
    }

    protected TimelineAdapter adapter;


    protected int pageSize = 20;
    protected int pageOffset = 0;
    protected int pageCount = 0;
    /**
     * doLoadMore loads only when this is 1, but onVideosLoaded treats any value above 0 as having
     * more.
     */
    protected int loadMode = 0;


    protected LinearLayoutManager layoutManager = null;
    protected TimelineItemDecoration itemDecoration = null;
    protected TimelineShareDialogFragment shareDialog;
    /**
     * Built with the fragment and attached in setupViews. It is the source of onPageSelected calls
     * and does the smooth scrolls used by auto-advance and scrollToFirst.
     */
    protected PagingScrollHelper pagingHelper = new PagingScrollHelper();

    @Override
    protected void setupViews(View contentView) {

        refreshLayout = (HoneySmartRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (MoliveRecyclerView) findViewById(R.id.recycler_view);
        shareDialog = TimelineShareDialogFragment.create();

        int[] colors = new int[]{(getResources().getColor(R.color.main_color))};
        // Pulling up at the end of the list goes through doLoadMore, which decides from loadMode
        // whether to load.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                doLoadMore();
            }
        });
        // Pull-to-refresh hands the work to the subclass. The callback ends the refresh animation
        // whenever the subclass reports done.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                isRefreshing = true;
                refreshVideos(new RefreshCallback() {
                    @Override
                    public void onDone() {
                        isRefreshing = false;
                        refreshLayout.finishRefresh();
                    }
                });
            }
        });

        itemDecoration = new TimelineItemDecoration(getContext(), LinearLayoutManager.VERTICAL);

        // Vertical and not reversed, with horizontal scrolling switched off. The
        // FastScrollLinerLayoutManager base comes from the paging helper.
        layoutManager = new PagingScrollHelper.FastScrollLinerLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);


        adapter = new TimelineAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The scroll state is published in UiState so other code can read it. The player
                // callback in TimelineViewHolder checks the list's own scroll state instead.
                UiState.getInstance().setTimelineScrollState(newState);

                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    pauseVisibleVideos();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        recyclerView.addItemDecoration(itemDecoration);
        // The empty view is registered but kept hidden. onVideosLoaded turns auto-show on only
        // when the loaded list is empty.
        recyclerView.setEmptyView(getEmptyView());
        recyclerView.setAutoShowEmptyView(false);
        pagingHelper.attach(recyclerView);
        pagingHelper.setOnPageSelectedListener(this);
        getLifeHolder().addHandler(handler);

        // Registered for the fragment's whole life, unlike the three subscribers tied to
        // setSelectedPage. releaseResources unregisters it.
        videoChangedSubscriber.register();

    }

    @Override
    protected void initDatas() {
        // Shows the refresh indicator and requests the first page directly. The callback clears it
        // when the subclass calls onDone.
        refreshLayout.autoRefresh();
        refreshVideos(new RefreshCallback() {
            @Override
            public void onDone() {
                isRefreshing = false;
                refreshLayout.finishRefresh();
            }
        });
    }


    @Override
    protected void initViews() {
    }


    @Override
    protected void doLoadMore() {
        // Only loadMode 1 loads another page. Every other value, including 0, goes to
        // showNoMoreData.
        if (loadMode == 1) {
            loadMoreData(new LoadCallback() {
                @Override
                public void onLoaded(boolean hasNext) {
                    showLoadMoreIndicator();
                }
            });

        } else {
            showNoMoreData();
        }
    }

    /**
     * Subclasses call this after replacing videoList. The view goes back to item 0 and the adapter
     * gets the whole list. setData then schedules playIfVisible 500 ms later when mobile data is
     * allowed.
     */
    protected void onVideosLoaded() {
        currentIndex = 0;
        if (adapter != null) {
            adapter.setData(videoList);
        }
        pagingHelper.scrollToPosition(0);
        if (videoList != null && videoList.size() > 0) {
            recyclerView.setAutoShowEmptyView(false);
        } else {
            recyclerView.setAutoShowEmptyView(true);
        }
        if (loadMode > 0) {
            showLoadMoreIndicator();
        } else {
            showNoMoreData();
        }
    }

    protected MainThreadEventSubscriber<GenerateVideoEvent> videoChangedSubscriber = new MainThreadEventSubscriber<GenerateVideoEvent>() {
        @Override
        public void onEventMainThread(GenerateVideoEvent event) {
            // index counts entries until the first matching video id. For example, a 3-item list
            // with no match leaves index at 3, which fails the index < size test, so nothing is
            // replaced.
            int index = 0;
            for (GenerateVideoEntity video : videoList) {
                if (video.getVideoid().equals(event.getVideoEntity().getVideoid())) {
                    break;
                }
                index++;
            }
            // The matched entry is swapped in place for the event's entity, keeping its position.
            // Only videoList changes here, and no adapter notification is sent.
            if (videoList.size() > 0 && index < videoList.size()) {
                videoList.remove(index);
                videoList.add(index, event.getVideoEntity());
            }

        }
    };

    /**
     * Tracks whether a video is showing. onBackPressed reads isPlaying to decide whether to
     * consume the back press.
     */
    protected VoiceEventSubscriber visibilitySubscriber = new VoiceEventSubscriber() {
        @Override
        public void onEventMainThread(ShowingEvent event) {

            isPlaying = event.getShowing();
        }
    };

    /**
     * Removes the first entry whose non-empty id matches the event's id, ignoring case. Events
     * with an empty id are ignored.
     */
    private NotifyEventSubscriber videoRemovedSubscriber = new NotifyEventSubscriber() {
        @Override
        public void onEventMainThread(VideoIdEvent event) {
            String removedVieoId = event.getVideoId();
            if (!TextUtils.isEmpty(removedVieoId)) {
                int length = videoList.size();
                for (int i = 0; i < length; i++) {
                    if (!TextUtils.isEmpty(videoList.get(i).getVideoid()) && videoList.get(i).getVideoid().equalsIgnoreCase(removedVieoId)) {
                        // The list is reset on the adapter before notifyItemRemoved(i), so the
                        // adapter already holds the shortened list when the removal is announced.
                        // The loop breaks right after, so the cached length never indexes past the
                        // new end.
                        videoList.remove(i);
                        adapter.setData(videoList);
                        adapter.notifyItemRemoved(i);
                        BaseTimelineSubFragment.this.onListChanged();

                        break;
                    }
                }
            }
        }
    };
    protected abstract void onListChanged();

    protected abstract void resetData();

    protected abstract void loadMoreData(LoadCallback callback);


    public interface RefreshCallback {
        void onDone();
    }

    public interface LoadCallback{
        void onLoaded(boolean hasNextPage);
    }

    /**
     * Subclasses load the first page and must call onDone on the callback so the refresh animation
     * ends.
     */
    protected abstract void refreshVideos(RefreshCallback feedUpdateCallback);


    /**
     * Shared by the adapter and by every subscriber. Subclasses fill it, and the subscribers edit
     * it in place.
     */
    protected List<GenerateVideoEntity> videoList = new ArrayList<GenerateVideoEntity>();


    /**
     * Data index of the page in view. onPageSelected sets it and onVideosLoaded resets it to 0.
     * onResume adds the header count before looking up its holder.
     */
    protected int currentIndex = 0;

    protected int currentPage;


    protected boolean isPlaying = false;
    /**
     * When false, a card whose player reports state 4 scrolls the list to the next page, unless it
     * is the last item.
     */
    protected boolean autoPlayEnabled = true;

    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Subclasses handle messages in handleMessage(Message). Returning false lets the Handler fall
     * back to its own handleMessage.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {


            return BaseTimelineSubFragment.this.handleMessage(msg);
        }
    });


    /**
     * Copies the new open flag onto the matching item. It then reposts that item as a
     * GenerateVideoEvent, which videoChangedSubscriber handles by putting the same object back at
     * the same index.
     */
    private PhotoEventSubscriber openStateSubscriber = new PhotoEventSubscriber() {

        @Override
        public void onEventMainThread(VideoOpenEvent event) {
            String videoId = event.getVideoId();
            if (!TextUtils.isEmpty(videoId)) {
                int length = videoList.size();
                for (int i = 0; i < length; i++) {
                    if (!TextUtils.isEmpty(videoList.get(i).getVideoid()) && videoList.get(i).getVideoid().equalsIgnoreCase(videoId)) {
                        videoList.get(i).setIs_open(event.getOpen());
                        SystemEventPoster.postEvent(new GenerateVideoEvent(videoList.get(i)));
                        break;
                    }
                }
            }
        }
    };

    /**
     * Adapter over GenerateVideoEntity that creates TimelineViewHolders. Each data change
     * schedules a play of the visible item.
     */
    protected class TimelineAdapter extends BaseRecyclerAdapter<GenerateVideoEntity> {


        LifeHolderOwner lifeHoldable;

        public TimelineAdapter(LifeHolderOwner mILifeHoldable) {
            lifeHoldable = mILifeHoldable;
        }


        public void playIfVisible() {
            // Plays only when this page is the current timeline tab, the activity is alive and not
            // finishing, and mobile data is allowed.
            if (getPageIndex() == UiState.getInstance().getTimelineTabIndex() && getActivity() != null && !getActivity().isFinishing() && MobileDataSettings.isMobileDataAllowed()) {
                int position = this.getCurrentPosition();
                playItemAt(position);
            }
        }

        /**
         * Divides the vertical scroll offset by the list height, using integer division. For
         * example, offset 2500 and height 1000 give index 2. This matches an item index only when
         * each item is as tall as the list. Any exception, such as a zero height, returns 0.
         */
        private int getCurrentPosition() {
            int currentIndex = 0;
            try {
                int currentOffset = recyclerView.computeVerticalScrollOffset();
                currentIndex = currentOffset / recyclerView.getHeight();
            } catch (Exception ex) {

            }
            return currentIndex;
        }

        @Override
        public void addData(List<GenerateVideoEntity> datas) {
            super.addData(datas);
            if (MobileDataSettings.isMobileDataAllowed()) {
                // Runs 500 ms later on the fragment's handler. playIfVisible then checks the tab,
                // activity and data conditions again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playIfVisible();
                    }
                }, 500);
            }

        }

        @Override
        public void setData(List<GenerateVideoEntity> datas) {
            super.setData(datas);
            if (MobileDataSettings.isMobileDataAllowed()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playIfVisible();
                    }
                }, 500);
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets the adapter's current lifeHoldable. After releaseHoldable, newly
            // created holders receive null.
            RecyclerView.ViewHolder holder = new BaseTimelineSubFragment.TimelineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_layout_timeline_video_item, parent, false), lifeHoldable);

            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GenerateVideoEntity item = this.getItemAt(position);
            TimelineViewHolder viewHolder = (BaseTimelineSubFragment.TimelineViewHolder) holder;
            viewHolder.bind(item, position);

        }


        public void releaseHoldable() {
            lifeHoldable = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while a video is showing, after posting a DetachEvent.
        boolean interceptResume = false;

        if (isPlaying) {
            interceptResume = true;

            SystemEventPoster.postEvent(new DetachEvent());
        }


        return interceptResume;
    }

    /**
     * One timeline card per item. Its scroll-interceptor hook releases the card whenever
     * MoliveRecyclerView asks.
     */
    protected class TimelineViewHolder extends BaseViewHolder<GenerateVideoEntity> implements MoliveRecyclerView.ScrollInterceptor {
        private CommonCardView cardView;
        public TimelineViewHolder(View itemView, LifeHolderOwner lifeHoldable) {
            super(itemView);
            cardView = (CommonCardView) itemView.findViewById(R.id.card_view);
            cardView.setILifeHoldable(lifeHoldable);
        }

        /**
         * Clears the card's paused flag before onShow, so the card starts as unpaused.
         */
        public void resumePlayback() {
            cardView.setPaused(false);
            startPlayback();
        }


        @Override
        public void bind(final GenerateVideoEntity data, final int position) {
            // Nothing is bound when the activity is gone or finishing, or when the item is null.
            // In those cases the recycled card keeps its previous content and listener.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (data != null) {
                    // The second argument is true for every page index except 0.
                    cardView.bindData(data, getPageIndex() != 0, getCardConfig());
                    cardView.setPlayEventListener(new VideoPlayerManager.PlayerListener() {
                        @Override
                        public void onStateChanged(boolean playWhenReady, int playbackState) {
                            // Advances only when autoplay is off, the player reports state 4, and
                            // this holder's position is not the last adapter item. For example,
                            // with 5 items the card at position 4 never advances.
                            if (!autoPlayEnabled && playbackState == 4 && position != adapter.getItemCount() - 1) {
                                // Skipped while the list is moving, so the auto-advance never
                                // fights a scroll already in progress.
                                if (recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                                    return;
                                }

                                if (TimelineViewHolder.this.cardView != null && !TimelineViewHolder.this.cardView.isInteracting()) {
                                    // The target is the fragment's currentIndex + 1, not this
                                    // holder's position + 1. The two differ if the callback
                                    // belongs to a card that is not the current page.
                                    pagingHelper.smoothScrollToPosition(BaseTimelineSubFragment.this.getCurrentIndex() + 1);
                                }
                            }

                            // On every player state change, the pause mask is synced to the card's
                            // paused flag.
                            if (TimelineViewHolder.this.cardView != null) {
                                TimelineViewHolder.this.cardView.setPauseMaskVisible(TimelineViewHolder.this.cardView.isPaused());
                            }
                        }

                        @Override
                        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                        }

                        @Override
                        public void onError() {


                        }
                    });

                }
            }
        }


        public void startPlayback() {
            cardView.onShow();
        }

        @Override
        public boolean interceptScroll(RecyclerView recyclerView, int position, boolean isGoingUp) {
            // Releases the card on every call and always returns false, so the scroll is never
            // blocked.
            cardView.release();
            return false;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    protected abstract int getPageIndex();

    protected abstract View getEmptyView();


    protected abstract CommonCardView.PlayCallback getCardConfig();


    /**
     * Subscriptions are active only while the selected page equals this fragment's own index.
     * Selecting any other page unregisters all three.
     */
    public void setSelectedPage(int selectedPage) {
        currentPage = selectedPage;
        setSubscriptionsActive(selectedPage == getPageIndex());

    }

    @Override
    public void onPause() {
        // The pause goes to the global VideoPlayerManager, not only to this fragment's cards. The
        // DetachEvent posted after it is the same event used by onBackPressed.
        super.onPause();
        VideoPlayerManager.getInstance().pause();
        SystemEventPoster.postEvent(new DetachEvent());
    }

    public void delayedRefresh() {
        // After 500 ms, the refresh is skipped if the activity is gone or finishing. Otherwise it
        // runs the same autoRefresh and refreshVideos pair as initDatas.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MDLog.i("honeydev", "step --- 1");
                if (getActivity() != null && !getActivity().isFinishing()) {
                    MDLog.i("honeydev", "step --- 2");
                    refreshLayout.autoRefresh();
                    refreshVideos(new RefreshCallback() {
                        @Override
                        public void onDone() {
                            MDLog.i("honeydev", "step --- 3");
                            isRefreshing = false;
                            refreshLayout.finishRefresh();
                        }
                    });
                }
            }
        }, 500);
    }


    public void finishRefreshIfNeeded() {
        // Safe to call before setupViews, since a null layout is skipped. It is also a no-op when
        // no refresh is running.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();

        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    protected boolean selected;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player under this subclass's getPlayerKey before the subscribers and
        // adapter are dropped.
        VideoPlayerManager.getInstance().releaseIfActivity(getPlayerKey());
        releaseResources();
    }

    protected abstract int getPlayerKey();


    /**
     * Stores a flag only. Unlike setSelectedPage, it does not touch the event subscriptions.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    private void setSubscriptionsActive(boolean active) {
        if (active) {
            videoRemovedSubscriber.register();
            openStateSubscriber.register();
            visibilitySubscriber.register();
        } else {
            videoRemovedSubscriber.unregister();
            openStateSubscriber.unregister();
            visibilitySubscriber.unregister();
        }
    }

    /**
     * A no-op once releaseResources has nulled the adapter.
     */
    protected void playCurrentItem() {

        if (adapter != null) {
            adapter.playIfVisible();
        }
    }

    /**
     * Takes a raw adapter position and adds no header offset, unlike onResume. Nothing happens if
     * that position has no bound holder or the holder is another type.
     */
    public void playItemAt(int itemIndex) {

        if (recyclerView != null) {
            int currentIndex = itemIndex;

            RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(currentIndex);

            if (h != null && h instanceof BaseTimelineSubFragment.TimelineViewHolder) {
                TimelineViewHolder viewHolder = (BaseTimelineSubFragment.TimelineViewHolder) h;
                if (viewHolder != null) {
                    viewHolder.startPlayback();
                }
            }

        }

    }

    private void releaseResources() {
        // Each selection-bound subscriber is unregistered and nulled, so a second call skips it.
        // setSubscriptionsActive would throw on a nulled subscriber, so setSelectedPage must not
        // run after this.
        if (visibilitySubscriber != null) {
            visibilitySubscriber.unregister();
            visibilitySubscriber = null;
        }
        if (videoRemovedSubscriber != null) {
            videoRemovedSubscriber.unregister();
            videoRemovedSubscriber = null;
        }
        if (openStateSubscriber != null) {
            openStateSubscriber.unregister();
            openStateSubscriber = null;
        }
        // Nulling the adapter makes later onVideosLoaded and playCurrentItem calls skip their
        // adapter step.
        if (adapter != null) {
            adapter.releaseHoldable();
            adapter = null;
        }
        // videoChangedSubscriber is unregistered but not nulled, so a second call unregisters it
        // again.
        if (videoChangedSubscriber != null) {
            videoChangedSubscriber.unregister();
        }
    }

    public void scrollToFirst() {
        pagingHelper.smoothScrollToPosition(0);
    }
    /**
     * The paging helper reports the newly selected data index. Storing it first lets onResume and
     * the auto-advance read it; the visible item is then started.
     */
    @Override
    public void onPageSelected(int newSelectedIndex) {
        currentIndex = newSelectedIndex;
        playCurrentItem();
    }
}
