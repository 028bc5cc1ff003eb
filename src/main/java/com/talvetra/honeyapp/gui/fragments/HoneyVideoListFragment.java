/*
 * Hosts two timeline video pages in a pager whose adapter serves the instances kept in the
 * fragments list: a suggested feed at index 0 and a followed feed at index 1. Pager selection
 * keeps currentPageIndex, the shared UiState tab index and each sub-fragment's selected page in
 * step. Toolbar callbacks switch or re-enter pages; they release or pause the shared
 * VideoPlayerManager and then ask the target page to play again after a 500 ms delay. Bus
 * subscribers refresh pages on finish and clip style events and close a one-time slide tip on
 * orientation events. That tip also follows the activity's outer pager.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.ObservableStates.UiState;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.UserEventSubscriber;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ClipStyleItem;
import com.talvetra.honeyapp.clip.ClipStyleStore;
import com.talvetra.honeyapp.clip.FinishEvent;
import com.talvetra.honeyapp.clip.SelectEvent;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.views.HoneySpecialToolbar;
import com.talvetra.honeyapp.gui.views.HoneySpecialViewpager;
import com.talvetra.honeyapp.gui.views.NoScrollViewPager;
import com.talvetra.honeyapp.gui.views.share.TimelineShareDialogFragment;
import com.talvetra.honeyapp.kit.FirstUseRecords;
import com.talvetra.honeyapp.media.device.RecordManager;
import com.talvetra.honeyapp.player.VideoPlayerManager;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.gui.common.view.dialog.TipsPopup;
import com.talvetra.mdlog.MDLog;

import java.util.ArrayList;

public class HoneyVideoListFragment extends BaseHoneyLifeHoldFragment implements HoneySpecialToolbar.LeftCallback
{

    NoScrollViewPager viewPager;
    TimelinePagerAdapter pagerAdapter;
    ReportDialogFragment reportDialog;
    ReportMyselfDialogFragment reportMyselfDialog;
    TaggedLogger logger = new TaggedLogger("HoneyVideoListFragment");
    TimelineShareDialogFragment shareDialog;

    /**
     * Position in fragments of the page on screen, either 0 or 1. Several methods use it directly
     * as a list index, so it must stay inside the list's range.
     */
    private int currentPageIndex = 0;

    boolean firstLoad;


    /**
     * The order fixes the page indices: 0 is suggested and 1 is followed. The adapter reads pages
     * from this list, and other methods hard-code both indices.
     */
    ArrayList<BaseTimelineSubFragment> fragments = new ArrayList<>();

    /**
     * Registered only between onResume and onPause, so a FinishEvent refreshes whichever page is
     * visible at that moment. The null check guards a null entry only; get still throws for an
     * index outside the list.
     */
    UserEventSubscriber fragmentEventListener = new UserEventSubscriber()
    {
        @Override
        public void onEventMainThread(FinishEvent param)
        {
            if (fragments.get(currentPageIndex) != null)
            {
                fragments.get(currentPageIndex).delayedRefresh();
            }
        }


    };


    /**
     * Registered from onCreate until onDestroy, so a clip style event refreshes the followed page
     * at index 1 even while paused, whichever page is showing.
     */
    ClipStyleStore tabEventListener = new ClipStyleStore()
    {
        @Override
        public void onEventMainThread(ClipStyleItem param)
        {
            if (fragments.get(1) != null)
            {
                fragments.get(1).delayedRefresh();
            }
        }

    };


    /**
     * Also receives the OrientationEvent that this fragment posts from onPageSelected and
     * onBackPressed while resumed, so changing pages closes the slide tip.
     */
    private MainThreadEventSubscriber<RecordManager.OrientationEvent> playerEventListener = new MainThreadEventSubscriber<RecordManager.OrientationEvent>()
    {

        @Override
        public void onEventMainThread(RecordManager.OrientationEvent param)
        {
            dismissSlideTip();
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.honey_fragment_videolist_3;
    }

    @Override
    protected void setupViews(View contentView)
    {
        viewPager = (NoScrollViewPager) contentView.findViewById(R.id.timeline_main_pager);
        reportDialog = ReportDialogFragment.createInstance();
        shareDialog = TimelineShareDialogFragment.create();
        reportMyselfDialog = ReportMyselfDialogFragment.createInstance();

        // Clearing first means a repeated setupViews leaves exactly two entries instead of
        // appending more.
        fragments.clear();
        fragments.add(new TimeLineSuggestFragment());
        fragments.add(new TimeLineFollowFragment());


        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new TimelinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Writing -1 before 0 makes the stored tab index change to 0 even when it already held 0.
        UiState.getInstance().setTimelineTabIndex(-1);
        viewPager.setCurrentItem(0, false);
        currentPageIndex = 0;
        UiState.getInstance().setTimelineTabIndex(0);
        // Every page is told that page 0 is selected, matching the item set just above.
        for (BaseTimelineSubFragment fragment : fragments)
        {
            fragment.setSelectedPage(0);
        }

        // The anchor must be found before applyNavBarPadding, which reads its layout params.
        slideTipAnchor = findViewById(R.id.slide_tip_anchor);
        applyNavBarPadding();

        // This runs last because it looks up a view in the activity, not in this fragment's
        // layout.
        initSpecialViewPager();

    }


    /**
     * Empty hook called from initDatas; it is protected so a subclass can add its loading here.
     */
    protected void onFragmentReady()
    {

    }

    @Override
    protected void initDatas()
    {
        onFragmentReady();
    }

    @Override
    protected void initViews()
    {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Besides the reset in setupViews, the only place currentPageIndex changes; page
                // switches made by setCurrentItem also pass through here.
                currentPageIndex = position;
                UiState.getInstance().setTimelineTabIndex(currentPageIndex);
                logger.log("onPageSelected mCurrentPageIndex:" + currentPageIndex);

                for (BaseTimelineSubFragment fragment : fragments)
                {
                    fragment.setSelectedPage(currentPageIndex);
                }

                // The true-flagged orientation event also reaches playerEventListener, which
                // dismisses the slide tip after every page change.
                SystemEventPoster.postEvent(new RecordManager.OrientationEvent(RecordManager.OrientationChangedListener.Orientation.CLOCK_0, true));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    protected void doLoadMore()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tabEventListener.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Playback is requested for the tab index held in UiState rather than for
        // currentPageIndex.
        refreshPlayer(UiState.getInstance().getTimelineTabIndex());

        // The tip appears 500 ms after the view is created. If the fragment has lost its context
        // by then, showSlideTip returns without showing it.
        ThreadManager.getMainPoster().postWithTagDelayed("SLIDE", new Runnable() {
            @Override
            public void run() {
                showSlideTip();
            }
        } , 500L);

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MDLog.i("timelineDebug","onResume");
        // Writes this fragment's page back into the shared state on every resume.
        UiState.getInstance().setTimelineTabIndex(currentPageIndex);
        fragmentEventListener.register();
        playerEventListener.register();

        // Only the visible page gets the chance to finish a pending refresh.
        if (fragments.get(currentPageIndex) != null)
        {
            fragments.get(currentPageIndex).finishRefreshIfNeeded();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        MDLog.i("timelineDebug","onPause");
        // Playback stops on pause. The two listeners registered in onResume are dropped here,
        // while tabEventListener stays registered until onDestroy.
        VideoPlayerManager.getInstance().pause();
        fragmentEventListener.unregister();
        playerEventListener.unregister();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        tabEventListener.unregister();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        dismissSlideTip();
        // The listener lives on the activity's pager, which can outlive this view, so it is
        // removed here.
        if (specialViewPager != null && specialPageListener != null)
        {
            specialViewPager.removeOnPageChangeListener(specialPageListener);
        }
    }

    @Override
    public void onFollowedPageSelected()
    {

        // Switching without animation fires onPageSelected, which updates currentPageIndex. The
        // old page's player is released, and index 1 is asked to play 500 ms later. Only this path
        // posts SelectEvent(false).
        viewPager.setCurrentItem(1, false);
        VideoPlayerManager.getInstance().release();
        refreshPlayer(1);
        SystemEventPoster.postEvent(new SelectEvent(false));
    }

    @Override
    public void onSuggestedPageSelected()
    {
        viewPager.setCurrentItem(0, false);
        VideoPlayerManager.getInstance().release();
        refreshPlayer(0);
    }



    /**
     * Posts a tagged task that runs 500 ms later and starts playback on page index if that page's
     * adapter exists. The page is looked up when the task runs, and index must be 0 or 1.
     */
    public void refreshPlayer(final int index)
    {
        ThreadManager.getMainPoster().postWithTagDelayed("updateFragmentPlayer", new Runnable()
        {
            @Override
            public void run()
            {
                BaseTimelineSubFragment subFragment = fragments.get(index);

                if (subFragment != null && subFragment.adapter != null)
                {
                    subFragment.adapter.playIfVisible();
                }
            }
        }, 500L);
    }



    @Override
    public void onGoBtnClick()
    {
        UrlRouter.navigate(UrlRouter.searchUrl());
    }

    @Override
    public void onCloseBtnClick()
    {
        getActivity().finish();
    }

    @Override
    public void onFollowedPageReclicked()
    {
        // Reselecting the followed tab refreshes when the list is already at the top. Otherwise it
        // releases the player, scrolls to the first item and replays.
        if (fragments != null && fragments.get(1).recyclerView != null)
        {
            LinearLayoutManager layoutManager = (LinearLayoutManager) fragments.get(1).recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();

            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
            // visible, so an empty list also takes the refresh branch.
            if (position <= 0)
            {

                fragments.get(1).delayedRefresh();
            } else
            {

                VideoPlayerManager.getInstance().release();
                fragments.get(1).scrollToFirst();
                refreshPlayer(1);
            }
        }
    }

    @Override
    public void onSuggestedPageReclicked()
    {
        if (fragments != null && fragments.get(0).recyclerView != null)
        {
            LinearLayoutManager layoutManager = (LinearLayoutManager) fragments.get(0).recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            // With the first visible item at 5 the player is released before scrolling up. At 2 it
            // is only paused. At 0 or -1 the page refreshes instead.
            if (position > 3)
            {
                VideoPlayerManager.getInstance().release();
                fragments.get(0).scrollToFirst();
                refreshPlayer(0);
            } else if (position > 0)
            {
                VideoPlayerManager.getInstance().pause();
                fragments.get(0).scrollToFirst();
                refreshPlayer(0);
            } else
            {
                fragments.get(0).delayedRefresh();
            }
        }
    }

    /**
     * The orientation event is posted even when full screen short-circuits the sub-fragment's
     * onBackPressed.
     */
    @Override
    public boolean onBackPressed()
    {
        SystemEventPoster.postEvent(new RecordManager.OrientationEvent(RecordManager.OrientationChangedListener.Orientation.CLOCK_0));
        if (UiState.getInstance().isFullScreen())
        {
            return true;
        }

        // Outside full screen the visible page decides whether back is consumed.
        return fragments.get(currentPageIndex).onBackPressed();
    }

    /**
     * getItem returns the prebuilt instance from fragments rather than creating a new page.
     */
    private class TimelinePagerAdapter extends FragmentPagerAdapter
    {
        public TimelinePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public BaseTimelineSubFragment getFragment(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return getFragment(position);
        }

    }

    /**
     * Forwards the same selected flag to every page in list order.
     */
    public void setAllSelected(boolean isSelected)
    {
        int size = fragments.size();
        for (int i = 0; i < size; i++)
        {
            fragments.get(i).setSelected(isSelected);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data)
    {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results reach the share dialog even when it is not showing, as long as it was created in
        // setupViews.
        if (shareDialog != null)
        {
            shareDialog.forwardActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent)
    {
    }

    private HoneySpecialViewpager specialViewPager;
    private View slideTipAnchor;
    private TipsPopup slideTipDialog;
    private ViewPager.OnPageChangeListener specialPageListener;

    /**
     * If the activity has no view with this id, no listener is attached and the tip is shown only
     * by the delayed task in onCreateView. The listener is kept in a field so onDestroyView can
     * remove it.
     */
    private void initSpecialViewPager() {
        specialViewPager = (HoneySpecialViewpager) getActivity().findViewById(R.id.viewpager);
        if (specialViewPager != null) {
            specialViewPager.addOnPageChangeListener(specialPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Landing on outer page 0 retries the tip; showSlideTip does nothing once the
                    // first-use key is recorded.
                    if (position == 0){
                        showSlideTip();
                    }else{
                        dismissSlideTip();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Any dragging or settling of the outer pager closes the tip right away,
                    // before a page is selected.
                    boolean toDismiss = state != ViewPager.SCROLL_STATE_IDLE;
                    if (toDismiss) {
                        dismissSlideTip();
                    }
                }
            });
        }
    }

    private void dismissSlideTip()
    {
        // The null and isShowing checks let this be called before the popup exists and more than
        // once.
        if (slideTipDialog != null && slideTipDialog.isShowing())
        {
            slideTipDialog.dismiss();
        }
    }

    // Grows the tip anchor by the navigation bar height while the slide tip is still pending.
    private void applyNavBarPadding() {
        if (FirstUseRecords.isFirstUse("first_use_recommend_slide"))
        {
            // Only a positive navigation bar height changes the anchor.
            int virtualBarHeigh = DeviceInfoUtil.getNavBarHeightFromMetrics(getContext());
            if (virtualBarHeigh > 0)
            {
                ViewGroup.LayoutParams layoutParams = slideTipAnchor.getLayoutParams();
                if (layoutParams != null)
                {
                    layoutParams.height += virtualBarHeigh;
                    slideTipAnchor.setLayoutParams(layoutParams);
                }
            }
        }
    }


    // Shows the slide tip once, then records that it has been used.
    private void showSlideTip() {
        // A null context means the fragment is detached, which can happen when the delayed task or
        // the pager listener fires late.
        if (getContext() == null)
        {
            return;
        }

        if (FirstUseRecords.isFirstUse("first_use_recommend_slide")) {
            // The popup is created once and reused on later calls.
            if (slideTipDialog == null)
            {
                slideTipDialog = new TipsPopup(getContext());
                slideTipDialog.setDismissListener(HoneyVideoListEmptyCallback.getInstance());
            }

            slideTipDialog.showTip(slideTipAnchor, Html.fromHtml(DeviceInfoUtil.getStringRes(R.string.honey_slide_tip)).toString());
            FirstUseRecords.recordFirstUse("first_use_recommend_slide");
        }
    }


}
