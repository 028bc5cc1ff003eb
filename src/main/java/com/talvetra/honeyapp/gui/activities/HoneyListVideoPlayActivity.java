/*
 * Reads the user, the list and the start index from the intent. It then picks the fragment for the
 * viewer's own videos or for another user's. It also offers a close button and a loading view that
 * can be switched from outside.
 */
package com.talvetra.honeyapp.gui.activities;

import android.text.TextUtils;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.IUserCommonBean;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.fragments.AbsTimeLineUserVideoFragment;
import com.talvetra.honeyapp.gui.fragments.TimeLineMyVideoFragment;
import com.talvetra.honeyapp.gui.fragments.TimeLineOtherUserVideoFragment;
import com.talvetra.molive.account.UserManager;

import java.util.List;

/**
 * Plays a user's videos one after another, from the one tapped in the profile grid
 * (VideoTimelineAdapter). My own videos page on with my list, anyone else's with theirs.
 */
public class HoneyListVideoPlayActivity extends BaseTimelineActivity {
    public static final String KEY_VIDEO_INDEX = "KEY_VIDEO_INDEX";
    public static final String KEY_VIDEO_LIST = "KEY_VIDEO_LIST";
    public static final String KEY_USER = "KEY_USER";

    private View closeButton;
    private View loadingView;

    @Override
    protected void initViews() {
        // Both views are found before super.initViews, which commits the fragment and runs
        // processFullScreen.
        closeButton = findViewById(R.id.list_video_close_btn);
        loadingView = findViewById(R.id.list_video_loading);
        super.initViews();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected BaseHoneyLifeHoldFragment onCreateTimeLineFragment() {
        IUserCommonBean user = (IUserCommonBean) getIntent().getSerializableExtra(KEY_USER);
        // A missing user, or one whose id equals the signed-in user's, gets my-videos. Only a
        // different id picks the other-user fragment.
        boolean other = user != null && !TextUtils.equals(user.getIUserHid(), UserManager.getInstance().getUserId());
        AbsTimeLineUserVideoFragment fragment = other ? new TimeLineOtherUserVideoFragment() : new TimeLineMyVideoFragment();
        // The list comes straight from the intent extra and may be null when the extra is absent.
        fragment.setVideoList((List<GenerateVideoEntity>) getIntent().getSerializableExtra(KEY_VIDEO_LIST));
        // With no index extra, play starts at the first video, index 0.
        fragment.setSelectedIndex(getIntent().getIntExtra(KEY_VIDEO_INDEX, 0));
        return fragment;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.timeline_fragment_container;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_list_video_play;
    }

    @Override
    protected void initEvents() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        // The loading view starts visible. Nothing in this class hides it; showLoadingView(false)
        // has to be called from elsewhere.
        showLoadingView(true);
    }

    @Override
    protected void doLoadMore() {
    }

    public void setCloseVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showLoadingView(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
