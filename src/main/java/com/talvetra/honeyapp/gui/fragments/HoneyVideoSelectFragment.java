/*
 * Lists the device's videos in a three-column grid on one pager page, lets the user pick some for
 * the video editor, and offers a batch mode for deleting them. loadVideos scans the app database
 * and the system media store on a background thread. Under a shared lock it merges the results
 * into videoList, with app videos first, and then hands a callback to the UI thread. That callback
 * usually calls updateVideoList, which feeds the adapter and refreshes the hint text and the next
 * button. Event subscribers are registered in onResume and unregistered in onPause, and they react
 * to preview taps, video removal or insertion, and batch-mode switches. initViews relies on
 * maskView, which setupViews assigns.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.data.OrderEventSubscriber;
import com.talvetra.honeyapp.data.PlayerEventSubscriber;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.BatchModeEvent;
import com.talvetra.honeyapp.clip.SaveEvent;
import com.talvetra.honeyapp.clip.SelectCountEvent;
import com.talvetra.honeyapp.clip.VideoFrameEvent;
import com.talvetra.honeyapp.clip.VideoInfoListEvent;
import com.talvetra.honeyapp.clip.VideoRemoveEvent;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.video.choose.VideoChooseAdapter;
import com.talvetra.honeyapp.gui.video.select.VideoItemHolder;
import com.talvetra.honeyapp.gui.views.HoneySpecialToolbar;
import com.talvetra.honeyapp.gui.views.HoneySpecialViewpager;
import com.talvetra.honeyapp.gui.views.swipe.HoneyVideoSwipeLayout;
import com.talvetra.honeyapp.media.VideoScanner;
import com.talvetra.honeyapp.media.device.BeautyDeviceConfig;
import com.talvetra.honeyapp.router.IntentLauncher;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the back-press listener, the selection listener of the preview dialog, and the
 * right-hand callback of the toolbar, so these outside components drive selection and batch mode
 * through its methods.
 */
public class HoneyVideoSelectFragment extends BaseHoneyLifeHoldFragment implements BaseHoneyActivity.BackPressListener,
        HoneyLocalVideoPlayDialogFragment.VideoSelectListener, HoneySpecialToolbar.RightCallback {
    /**
     * Number of grid columns; an item whose view type is 1 takes all three.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Height in dp of the blank footer added below the grid, converted to pixels with dipToPx.
     */
    private static final int FOOTER_HEIGHT = 100;

    private TextView selectHintView;
    private HoneyVideoSwipeLayout swipeLayout;
    private FrameLayout selectContainer;
    private TextView selectCountView;
    private TextView selectTimeView;
    protected RelativeLayout nextButton;
    private MoliveRecyclerView videoListView;
    protected VideoChooseAdapter adapter;

    private HoneySpecialViewpager viewPager;
    private List<String> pathList = new ArrayList<>();

    /**
     * Guards videoList and the cached scan lists, which the background scan rewrites while the
     * span lookup and the removal handler read them on the UI thread.
     */
    private final Object lock = new Object();

    /**
     * Merged list shown in the grid: honey videos first, then system videos, rebuilt only when a
     * scan finds a difference.
     */
    protected final List<VideoInfo> videoList = new ArrayList<>();
    private List<VideoInfo> filteredVideos = new ArrayList<>();
    private List<VideoInfo> honeyVideos = new ArrayList<>();
    private List<VideoInfo> systemVideos = new ArrayList<>();
    private List<VideoInfo> pendingVideos = new ArrayList<>();

    /**
     * Adapter position of the last clicked item, or -1 before any click; onVideoConfirmed uses it
     * to animate the removal.
     */
    protected int currentPosition = -1;
    private int systemCount = 0;
    private int honeyCount = 0;
    private long honeySize = 0;

    /**
     * Applied only when the adapter is created, so setting it after creation does not reach an
     * existing adapter.
     */
    private VideoItemHolder.VideoFilter filter = null;
    /**
     * True while the pager sits on page index 2; the back override only acts then.
     */
    private boolean isOnLastPage = false;
    protected FrameLayout maskView;
    /**
     * Set when either scanned list differs from its cache; the initDatas callback refreshes the
     * adapter only when this is set.
     */
    private boolean videosChanged = false;
    /**
     * Starts true and is set again by onPause and by a removal event without a path; loadVideos
     * skips the scan while it is false.
     */
    private boolean needsLoad = true;
    /**
     * Read each time a preview dialog is built, so a change affects later dialogs only.
     */
    private boolean showMoreBtn = true;

    /**
     * Opens the preview dialog from the tapped item's bounds and bitmap and registers this
     * fragment as its selection listener, so choices made in the dialog return through
     * onVideoSelected, onVideoUnselected and onVideoConfirmed.
     */
    protected MainThreadEventSubscriber<VideoFrameEvent> playSubscriber = new MainThreadEventSubscriber<VideoFrameEvent>() {
        @Override
        public void onEventMainThread(VideoFrameEvent param) {
            // No dialog is shown when param.getVideoInfo() is null.
            if (param.getVideoInfo() != null) {
                HoneyLocalVideoPlayDialogFragment fragment = new HoneyLocalVideoPlayDialogFragment();
                fragment.setEnterAnimationData(param.getVideoInfo(), param.getRect(), param.getBitmap());
                fragment.setSelectListener(HoneyVideoSelectFragment.this);
                fragment.setShowMoreButton(showMoreBtn);
                fragment.show(getChildFragmentManager(), "videoPlay");
            }
        }
    };

    /**
     * Handles VideoRemoveEvent in two ways. An empty path means the library changed, so a rescan
     * is forced and the selection is cleared. A non-empty path means a video was saved, so it is
     * found or added and then selected.
     */
    private OrderEventSubscriber videoChangeSubscriber = new OrderEventSubscriber() {
        @Override
        public void onEventMainThread(final VideoRemoveEvent param) {
            if (TextUtils.isEmpty(param.getVideoPath())) {
                needsLoad = true;
            }
            loadVideos(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Refreshes the adapter from the reloaded list before the branch below
                        // decides whether to clear or extend the selection.
                        updateVideoList(videoList);
                        if (TextUtils.isEmpty(param.getVideoPath()) && adapter != null) {
                            adapter.clearSelection();
                            updateVideoList(videoList);
                            updateSelectionState(0, 0);
                        } else {
                            if (adapter != null) {
                                VideoInfo insertVideoInfo = null;
                                // Takes the last video whose path is a suffix of param.getVideoPath(). If
                                // none matches, a honey video is built from that path and inserted
                                // at index 0.
                                for (VideoInfo info : videoList) {
                                    if (param.getVideoPath().endsWith(info.getVideoPath())) {
                                        insertVideoInfo = info;
                                    }
                                }
                                if (insertVideoInfo == null) {
                                    insertVideoInfo = VideoInfo.createHoneyVideoFromVideoPath(getActivity(), param.getVideoPath());
                                    videoList.add(0, insertVideoInfo);
                                    // The adapter gets the list again so that the newly inserted
                                    // head item exists before trySelectVideo is called for it.
                                    adapter.setData(videoList);
                                }
                                if (insertVideoInfo != null) {
                                    try {
                                        // Keeps the selection to one orientation. A portrait video
                                        // under the HORIZONTAL filter clears the earlier picks;
                                        // for example, 1080x1920 gives 1080 < 1920, so the
                                        // selection is cleared. Under VERTICAL the selection is
                                        // cleared when width >= height, so a square video is
                                        // treated as horizontal.
                                        switch (adapter.getSelectFilter()) {
                                            case HORIZONTAL:
                                                if (insertVideoInfo.getVideoWidth() < insertVideoInfo.getVideoHeight()) {
                                                    adapter.clearSelection();
                                                }
                                                break;
                                            case VERTICAL:
                                                if (insertVideoInfo.getVideoWidth() >= insertVideoInfo.getVideoHeight()) {
                                                    adapter.clearSelection();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        adapter.trySelectVideo(insertVideoInfo,true);
                                        updateSelectionState(adapter.getSelectedVideos().size(),adapter.getTotalDuration());
                                    } catch (Exception e) {
                                        // A failed selection is reported to the user as a toast
                                        // that shows the exception message.
                                        MessageToaster.showShortText(e.getMessage());
                                    }

                                }
                            }
                        }
                    }
                }
            });
        }
    };

    private PlayerEventSubscriber batchSubscriber = new PlayerEventSubscriber() {
        @Override
        public void onEventMainThread(BatchModeEvent param) {
            // Leaving batch mode with param.getDelete() set deletes every selected video from the list and
            // from storage before the normal-mode colours return.
            if (!param.getBatchMode()) {
                if (param.getDelete()) {
                    for (VideoInfo info : adapter.getSelectedVideos()) {
                        videoList.remove(info);
                        adapter.setData(videoList);
                        VideoScanner.deleteVideo(getActivity(), info);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Restores black backgrounds and pager swiping, then puts the adapter back into
                // numbered selection.
                setBatchMode(0);
                adapter.setMode(VideoChooseAdapter.MODE_NUMBERED);
            } else {
                // Clears any numbered selection through showContent, turns the mask and bar red
                // and locks the pager while checked selection is active.
                setBatchMode(1);
                adapter.setMode(VideoChooseAdapter.MODE_CHECKED);
            }
        }
    };

    /**
     * Routes adapter selection callbacks. In mode 0, requests go through the checkCanSelect limit
     * and update the next button. In any other mode they only broadcast the selected count.
     */
    private VideoChooseAdapter.SelectionListener itemListener = new VideoChooseAdapter.SelectionListener() {
        @Override
        public void onItemClicked(int position, VideoInfo videoInfo) {
            currentPosition = position;
        }

        @Override
        public void onItemLongClicked(int position, VideoInfo videoInfo) {
            // Passes the adapter's current mode straight to setBatchMode, which shows the batch
            // look only when that value is 1.
            setBatchMode(adapter.getMode());
        }

        @Override
        public boolean onSelectionRequested(VideoInfo videoInfo, int mode) {
            boolean canSelect = true;
            if (mode == 0) {
                canSelect = checkCanSelect(videoInfo);
            } else {
                SystemEventPoster.postEvent(new SelectCountEvent(adapter.getSelectedVideos().size()));
            }
            return canSelect;
        }

        @Override
        public void onSelectionCancelled(VideoInfo videoInfo, int mode) {
            if (mode == 0) {
                // The item's flag is cleared here before the count and the broadcast list are
                // recomputed from the adapter.
                videoInfo.setSelected(false);
                updateSelectionState(adapter.getSelectedVideos().size(), adapter.getTotalDuration());
                postSelection();
            } else {
                SystemEventPoster.postEvent(new SelectCountEvent(adapter.getSelectedVideos().size()));
            }
        }
    };

    /**
     * Allows a new pick only while the count before adding it is below the device limit. For
     * example, with a limit of 5, four selected videos allow a fifth and five refuse a sixth. The
     * button reflects the count before the new pick, and the selection list is broadcast only when
     * the pick is allowed.
     */
    protected boolean checkCanSelect(VideoInfo videoInfo) {
        boolean canSelect = adapter.getSelectedVideos().size() < BeautyDeviceConfig.getInstance().getMaxFaces();
        updateSelectionState(adapter.getSelectedVideos().size(), adapter.getTotalDuration());
        if (canSelect) {
            postSelection();
        }
        return canSelect;
    }

    public void setFilter(VideoItemHolder.VideoFilter filter) {
        this.filter = filter;
    }

    /**
     * Treats the value 1 as batch mode and any other value as normal mode. Batch mode also clears
     * the current selection first.
     */
    private void setBatchMode(int mode) {
        if (mode == 1) {
            showContent();
            maskView.setBackgroundColor(getResources().getColor(R.color.honey_video_batch_red));
            selectContainer.setBackgroundColor(getResources().getColor(R.color.honey_video_batch_red));
            viewPager.setScrollAble(false);
        } else {
            maskView.setBackgroundColor(getResources().getColor(R.color.black));
            selectContainer.setBackgroundColor(getResources().getColor(R.color.black));
            viewPager.setScrollAble(true);
        }
    }

    /**
     * Returns false when the file behind the video is gone. Before returning it removes the stale
     * entry through VideoScanner, posts a VideoRemoveEvent so subscribers reload, and shows an
     * alert whose OK button only dismisses it.
     */
    public static boolean checkVideoExists(Context context, VideoInfo videoInfo) {
        File file = new File(videoInfo.getVideoPath());
        if (!file.exists()) {
            VideoScanner.deleteVideo(context, videoInfo);
            SystemEventPoster.postEvent(new VideoRemoveEvent());
            HalfAlertDialog.create(context, R.string.honey_video_not_exist, R.string.honey_btn_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return false;
        }

        return true;
    }

    /**
     * Broadcasts the adapter's current selection so other screens can follow it.
     */
    private void postSelection() {
        VideoInfoListEvent e = new VideoInfoListEvent();
        e.setVideoInfoList(adapter.getSelectedVideos());
        SystemEventPoster.postEvent(e);
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honey_activity_video_choose;
    }

    @Override
    protected void setupViews(View contentView) {
        // Runs while adapter is still null on a first setup, so updateSelectionState returns early
        // and nothing is drawn yet.
        resetSelection();
        selectHintView = (TextView) findViewById(R.id.video_select_hint);
        swipeLayout = (HoneyVideoSwipeLayout) findViewById(R.id.swipe_layout);
        selectContainer = (FrameLayout) findViewById(R.id.video_select_container);
        selectCountView = (TextView) findViewById(R.id.video_select_count);
        selectTimeView = (TextView) findViewById(R.id.video_select_time_sum);
        videoListView = (MoliveRecyclerView) findViewById(R.id.video_list);
        videoListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FrameLayout footerView = new FrameLayout(getContext());
        ViewPager.LayoutParams footerLp = new ViewPager.LayoutParams();
        footerLp.width = ViewPager.LayoutParams.MATCH_PARENT;
        footerLp.height = DeviceInfoUtil.dipToPx(FOOTER_HEIGHT);
        footerView.setLayoutParams(footerLp);
        // Adds blank space of FOOTER_HEIGHT below the last row of the grid.
        videoListView.addFooterView(footerView);

        nextButton = (RelativeLayout) findViewById(R.id.video_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first selected file that no longer exists, which leaves the editor
                // unopened and lets checkVideoExists show its alert.
                for (VideoInfo videoInfo : adapter.getSelectedVideos()) {
                    if (!checkVideoExists(getContext(), videoInfo)) {
                        return;
                    }
                }

                if (canProceed(adapter.getSelectedVideos().size(), adapter.getTotalDuration())) {
                    IntentLauncher.openVideoEditor(DeviceInfoUtil.getAppContext(), adapter.getSelectedVideos());
                } else {
                    IntentLauncher.openVideoEditor(DeviceInfoUtil.getAppContext(), adapter.getSelectedVideos());
                }
            }
        });
        // Raises the next button above the navigation bar when the keyboard is hidden; with a 16px
        // margin and a 96px bar the bottom margin becomes 112px. With the keyboard visible the
        // bottom margin is 0.
        int navHeight = DeviceInfoUtil.getNavigationBarHeight(getActivity());
        if (navHeight > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) nextButton.getLayoutParams();
            if (!DeviceInfoUtil.isKeyboardVisible()) {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + navHeight);
            } else {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, 0);
            }
            nextButton.setLayoutParams(lp);
        }
        final GridLayoutManager manager = new MoliveRecyclerView.MoliveGridLayoutManager(getActivity(), SPAN_COUNT);
        // Grid positions include header views, so the header count is subtracted before asking the
        // adapter. The lookup holds the lock because the list may be rebuilt at the same time, and
        // it falls back to one column when there is no adapter or the lookup throws.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType;
                synchronized (lock) {
                    try {
                        if (adapter == null) return 1;
                        viewType = adapter.getItemViewType(position - videoListView.getHeaderViews().size());
                    } catch (Exception e) {
                        return 1;
                    }

                    // view type 1 spans the whole row
                    return viewType == 1 ? SPAN_COUNT : 1;
                }
            }
        });
        videoListView.setLayoutManager(manager);


        // Must run before any setBatchMode call, because setBatchMode uses viewPager without a
        // null check.
        addPageListener();

        maskView = (FrameLayout) findViewById(R.id.mask);
        RelativeLayout.LayoutParams paramsStateBar = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
        // Pushes the mask below the status bar by adding a top margin equal to its height.
        paramsStateBar.setMargins(0, DeviceInfoUtil.getStatusBarHeight(), 0, 0);
        maskView.setLayoutParams(paramsStateBar);


        // Reuses an existing adapter when the view is rebuilt, so the selection survives;
        // updateVideoList creates the adapter the same way if it is still missing.
        if (adapter == null) {
            adapter = new VideoChooseAdapter(getContext(), itemListener, videoListView);
            videoListView.setAdapter(adapter);
            if (filter != null) {
                adapter.setSelectFilter(filter);
            }
        }


    }

    /**
     * Page index 2 is the one that loads data. Selecting it runs initDatas, and selecting any
     * other page clears Glide's memory cache.
     */
    private void addPageListener() {
        viewPager = (HoneySpecialViewpager) getActivity().findViewById(R.id.viewpager);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int scrollState;
                int lastPosition = -1;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try {
                        // While a swipe continues on the same page, the toolbar side views fade
                        // with the offset; an offset of 0.3 gives alpha 0.3. When the pager is
                        // idle or the page index has changed, they stay fully opaque. Errors from
                        // a missing toolbar view are ignored.
                        if (scrollState == ViewPager.SCROLL_STATE_IDLE || lastPosition != position) {
                            toolbarDelegate.getLeftView().setAlpha(1);
                            toolbarDelegate.getRightView().setAlpha(1);
                        } else {
                            toolbarDelegate.getLeftView().setAlpha(positionOffset);
                            toolbarDelegate.getRightView().setAlpha(positionOffset);
                        }
                    } catch (Exception e) {

                    }
                    lastPosition = position;
                    isOnLastPage = position == 2;
                }

                @Override
                public void onPageSelected(int position) {
                    if (position != 2) {
                        com.bumptech.glide.Glide.get(getContext()).clearMemory();
                    }
                    if (position == 2) {
                        initDatas();
                    }
                    isOnLastPage = position == 2;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    scrollState = state;
                }
            });
        }
    }

    protected void resetSelection() {
        updateSelectionState(0, 0);
    }

    /**
     * Takes milliseconds and shows one decimal, truncated rather than rounded: 12345 becomes
     * "12.3" and 1999 becomes "1.9". 30000 still shows as "30.0", and anything above it shows as
     * ">30".
     */
    private String formatTimeSum(long time) {
        String str = getString(R.string.honey_video_already_selected);
        if (time <= 30000) {
            String timeStr = time / 1000 + "." + (time % 1000) / 100;
            str += timeStr + " " + DeviceInfoUtil.getStringRes(R.string.honey_time_second);
        } else {
            str += ">30 " + DeviceInfoUtil.getStringRes(R.string.honey_time_second);
        }
        return str;
    }

    /**
     * Does nothing without an adapter or button, or in checked mode, where the count is broadcast
     * instead. Zero hides the button. Above one, the count is shown in a circle; exactly one shows
     * an arrow icon instead of a number.
     */
    protected void updateSelectionState(int count, long timeSum) {
        if (adapter == null || adapter.getMode() == VideoChooseAdapter.MODE_CHECKED || nextButton == null) {
            return;
        }

        if (count <= 0) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            if (canProceed(count, timeSum)) {
                nextButton.setBackgroundResource(R.drawable.honey_video_btn_bg_pink);
                selectTimeView.setAlpha(0.8f);
                selectCountView.setTextColor(getResources().getColor(R.color.honey_video_share_pink));
            } else {
                nextButton.setBackgroundResource(R.drawable.honey_video_btn_bg_dark);
                selectTimeView.setAlpha(1.0f);
                selectCountView.setTextColor(Color.BLACK);
            }
            selectTimeView.setText(formatTimeSum(timeSum));
            if (count > 1) {
                selectCountView.setText(count + "");
                selectCountView.setBackgroundResource(R.drawable.honey_video_select_circle);
            } else {
                selectCountView.setText("");
                if (canProceed(count, timeSum)) {
                    selectCountView.setBackgroundResource(R.drawable.video_select_next_pink);
                } else {
                    selectCountView.setBackgroundResource(R.drawable.video_select_next_dark);
                }
            }
        }
    }

    /**
     * Every count and duration passes, so callers always take the pink branch.
     */
    private boolean canProceed(int count, long timeSum) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        playSubscriber.register();
        videoChangeSubscriber.register();
        batchSubscriber.register();
        // A pending clearSelect flag on the home activity clears the selection once, and the flag
        // is then reset so later resumes keep the selection.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof HoneyHomeActivity) {
            if (((HoneyHomeActivity) getActivity()).clearSelect) {
                showContent();
            }
            ((HoneyHomeActivity) getActivity()).clearSelect = false;
        }
        // Locks swiping again after a resume if the adapter is still in checked mode.
        if (adapter != null && adapter.getMode() == VideoChooseAdapter.MODE_CHECKED && viewPager != null) {
            viewPager.setScrollAble(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoChangeSubscriber.unregister();
        playSubscriber.unregister();
        batchSubscriber.unregister();
        // Forces the next loadVideos to rescan, since videos may change while the fragment is
        // paused.
        needsLoad = true;
    }

    /**
     * Cheap check that compares only the sizes and the ids of the first and last items, so [a,b,c]
     * and [a,x,c] count as the same. Two empty lists count as the same, and a size mismatch is
     * found before get(0) can fail on an empty list.
     */
    private boolean isSameVideos(@NonNull List<VideoInfo> first, @NonNull List<VideoInfo> second) {
        boolean result = true;
        if (!first.isEmpty() || !second.isEmpty()) {
            if (first.size() == second.size()) {
                VideoInfo firstHead = first.get(0), secondHead = second.get(0);
                if (firstHead.getId() != secondHead.getId()) {
                    result = false;
                } else {
                    VideoInfo firstTail = first.get(first.size() - 1), secondTail = second.get(second.size() - 1);
                    if (firstTail.getId() != secondTail.getId()) {
                        result = false;
                    }
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * When no load is needed, runs afterLoad at once on the calling thread. Otherwise it scans in
     * the background and posts afterLoad to the UI thread. If the activity goes away between the
     * two scans, nothing is posted and needsLoad stays set.
     */
    protected void loadVideos(@NonNull final Runnable afterLoad) {
        if (!needsLoad) {
            afterLoad.run();
        } else {
            ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
                @Override
                public void run() {
                    // Scans without the lock, then holds it while the cached lists and videoList
                    // are rebuilt. The span lookup and the remove handler take the same lock before
                    // reading them.
                    List<VideoInfo> tempHoneyList = VideoScanner.loadVideoInfosFromDb(getActivity());
                    Activity scanActivity = getActivity();
                    if (scanActivity == null) {
                        return;
                    }
                    List<VideoInfo> tempSystemList = VideoScanner.queryAllVideoInfos(scanActivity);
                    synchronized (lock) {

                        if (!isSameVideos(tempHoneyList, honeyVideos)) {
                            honeyVideos.clear();
                            honeyVideos.addAll(tempHoneyList);
                            videosChanged = true;
                        }
                        if (!isSameVideos(tempSystemList, systemVideos)) {
                            systemVideos.clear();
                            systemVideos.addAll(tempSystemList);
                            videosChanged = true;
                        }
                        if (videosChanged) {
                            videoList.clear();
                            videoList.addAll(honeyVideos);
                            videoList.addAll(systemVideos);
                        }
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(afterLoad);
                        }

                        // Cleared only after afterLoad has been posted. onPause and a removal event
                        // without a path set it again.
                        needsLoad = false;
                    }
                }
            });
        }
    }

    @Override
    protected void initDatas() {
        PermissionType.STORAGE.setGrantCallback(new PermissionType.GrantCallback() {

            @Override
            public void onResult(boolean manualGrant, boolean hasBeenDenied) {
                loadVideos(new Runnable() {
                    @Override
                    public void run() {
                        if (videosChanged)
                            updateVideoList(videoList);
                    }
                });
            }
        }).addFragment(this);
    }


    /**
     * Creates the adapter if setupViews has not done so, then updates the data, the next button
     * and the hint together. Any failure is ignored, which leaves the grid as it was.
     */
    public void updateVideoList(List<VideoInfo> list) {

        try {
            if (adapter == null) {
                adapter = new VideoChooseAdapter(getContext(), itemListener, videoListView);
                videoListView.setAdapter(adapter);
                if (filter != null) {
                    adapter.setSelectFilter(filter);
                }
            }
            adapter.setData(list);
            updateSelectionState(adapter.getSelectedVideos().size(), adapter.getTotalDuration());
            updateHintText(adapter.getDataList());
        } catch (Exception e) {

        }
    }

    /**
     * Counts the listed videos by origin and adds up the honey videos' sizes. For example, two
     * honey videos of 1 MB and 3 MB and five system videos give a hint with 5, 2 and about 4 MB.
     */
    protected void updateHintText(List<VideoInfo> list) {
        honeyCount = 0;
        systemCount = 0;
        honeySize = 0;
        for (VideoInfo videoInfo : list) {
            if (videoInfo.isHoneyVideo()) {
                honeyCount++;
                honeySize += videoInfo.getVideoSize();
            } else {
                systemCount++;
            }
        }

        String sizeStr = TextMeasure.formatByteSize(honeySize);

        String hintStr = getString(R.string.honey_video_select_hint, systemCount, honeyCount, sizeStr);
        selectHintView.setText(hintStr);

    }

    /**
     * Only read when playSubscriber builds a preview dialog.
     */
    protected void setShowMoreButton(boolean showMoreBtn) {
        this.showMoreBtn = showMoreBtn;
    }

    @Override
    protected void initViews() {
        ((HoneyHomeActivity) getActivity()).getmHoneySpecialToolbar().setIrightMethod(this);
        // touches on the mask are forwarded to the toolbar
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((HoneyHomeActivity) getActivity()).getmHoneySpecialToolbar().dispatchTouchEvent(event);
                return false;
            }
        });
        ((BaseToolbarActivity) getActivity()).addOverRideBackPressed(this);
    }

    @Override
    protected void doLoadMore() {

    }

    /**
     * Clears the whole selection, hides the next button and broadcasts the count the adapter
     * reports afterwards.
     */
    public void showContent() {
        if (adapter != null) {
            adapter.clearSelection();
            updateSelectionState(0, 0);
            SystemEventPoster.postEvent(new SelectCountEvent(adapter.getSelectedVideos().size()));
        }
    }

    @Override
    public void onMessagesLoaded() {
        // Answers the callback by posting a SaveEvent for its subscribers.
        SystemEventPoster.postEvent(new SaveEvent());
    }

    @Override
    public boolean onBackPressed() {
        return adapter != null && adapter.getMode() == VideoChooseAdapter.MODE_CHECKED;
    }


    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        if (isOnLastPage && adapter != null && adapter.getMode() == VideoChooseAdapter.MODE_CHECKED) {
            BatchModeEvent event = new BatchModeEvent(false);
            SystemEventPoster.postEvent(event);
            return true;
        }
        return false;
    }

    @Override
    public void onVideoSelected(VideoInfo videoInfo) {
        videoInfo.setSelected(true);
        if (adapter.getMode() == VideoChooseAdapter.MODE_NUMBERED) {
            adapter.trySelectVideo(videoInfo,false);
            updateSelectionState(adapter.getSelectedVideos().size(), adapter.getTotalDuration());
        } else {
            adapter.selectVideo(videoInfo);
            SystemEventPoster.postEvent(new SelectCountEvent(adapter.getSelectedVideos().size()));
        }
    }

    @Override
    public void onVideoUnselected(VideoInfo videoInfo) {
        videoInfo.setSelected(false);
        if (adapter.getMode() == VideoChooseAdapter.MODE_NUMBERED) {
            adapter.unselectVideo(videoInfo);
            updateSelectionState(adapter.getSelectedVideos().size(), adapter.getTotalDuration());
        } else {
            adapter.deselectVideo(videoInfo);
            SystemEventPoster.postEvent(new SelectCountEvent(adapter.getSelectedVideos().size()));
        }
    }

    @Override
    public void onVideoConfirmed(VideoInfo videoInfo) {
        videoList.remove(videoInfo);
        adapter.setData(videoList);
        adapter.unselectVideo(videoInfo);
        adapter.notifyItemRemoved(currentPosition);
        updateHintText(adapter.getDataList());
        updateSelectionState(adapter.getSelectedVideos().size(), adapter.getTotalDuration());
    }

}
