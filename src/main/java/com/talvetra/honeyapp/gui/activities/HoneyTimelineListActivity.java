/*
 * An activity that shows a timeline video list fragment under a toolbar container, built through
 * the hooks of its base timeline activity. The fragment made in onCreateTimeLineFragment is kept
 * in a field, handed to the toolbar as its left action target, and receives the starting intent.
 * Full-screen handling sets the toolbar's top padding from the keyboard state, and system UI
 * visibility toggles the toolbar.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.FullScreenController;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoListFragment;
import com.talvetra.honeyapp.gui.views.newtoolbar.HoneyLeftPageSubView;

public class HoneyTimelineListActivity extends BaseTimelineActivity implements FullScreenController {
    private HoneyVideoListFragment videoListFragment;

    private HoneyLeftPageSubView timeLineToolbar;
    private FrameLayout toolBarContainer;


    @Override
    protected void initViews() {
        // Both views are looked up before the base class runs its own view setup.
        toolBarContainer = (FrameLayout) findViewById(R.id.toolbar_container);
        timeLineToolbar = (HoneyLeftPageSubView) findViewById(R.id.timeline_toolbar);

        super.initViews();
    }

    @Override
    protected BaseHoneyLifeHoldFragment onCreateTimeLineFragment() {
        videoListFragment = new HoneyVideoListFragment();
        return videoListFragment;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.timeline_fragment_container;
    }

    @Override
    protected void initEvents() {
        // Passes the fragment made in onCreateTimeLineFragment, so that hook must have run before
        // this one or the toolbar receives null.
        timeLineToolbar.setIleftMethod(videoListFragment);
    }

    @Override
    protected void initDatas() {
        initIntent(getIntent());
    }

    @Override
    protected void initIntent(Intent intent) {
        // An intent that arrives before the fragment exists is dropped, not queued.
        if (videoListFragment != null) {
            videoListFragment.onNewIntent(intent);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_timeline_activity_layout;
    }

    @Override
    protected void doLoadMore() {
    }

    @Override
    public void processFullScreen() {
        super.processFullScreen();
        DeviceInfoUtil.getKeyboardHeight();
        // With the keyboard shown the toolbar gets no top inset; otherwise it is pushed down by
        // the status bar height so it does not sit under the status bar.
        if (DeviceInfoUtil.isKeyboardVisible()) {
            toolBarContainer.setPadding(0, 0, 0, 0);
        } else {
            toolBarContainer.setPadding(0, DeviceInfoUtil.getStatusBarHeight(), 0, 0);
        }
    }

    @Override
    protected void setSystemUIVisible(boolean show) {
        super.setSystemUIVisible(show);
        if (show) {
            toolBarContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden toolbar also gives up its layout space.
            toolBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), with no enter animation and the present-down animation for
        // the leaving screen.
        overridePendingTransition(0, R.anim.honey_present_down);
    }
}
