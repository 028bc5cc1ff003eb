package com.talvetra.honeyapp.gui.activities;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.fragments.MessageFragment;

/**
 * Full-screen host of the messages list (opened by a news goto); its back button finishes it.
 */
public class HoneyMessageActivity extends BaseHoneyLifeHoldActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.honey_message_container;
    }

    @Override
    protected void initViews() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new MessageFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void doLoadMore() {
    }
}
