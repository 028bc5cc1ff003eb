/*
 * Hosts the video send-preview screen: the content layout provides a container, and initViews puts
 * a new HoneyVideoSendPreviewFragment into it, while the other lifecycle hooks do nothing.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.fragments.HoneyVideoSendPreviewFragment;

/**
 * 视频预览发布
 */

public class HoneyVideoPublishActivity extends BaseHoneyLifeHoldActivity {

    private HoneyVideoSendPreviewFragment sendPreviewFragment;


    @Override
    protected void initViews() {
        sendPreviewFragment = new HoneyVideoSendPreviewFragment();
        // replace removes any fragment already in the container, and commit applies the change
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.send_fragment_container, sendPreviewFragment).commit();

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_video_send_container;
    }

    @Override
    protected void doLoadMore() {

    }

}
