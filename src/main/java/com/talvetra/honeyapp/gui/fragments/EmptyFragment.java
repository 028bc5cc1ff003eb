/*
 * A page that inflates its layout and nothing else; all of its setup and load hooks are empty.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;

public class EmptyFragment extends BaseHoneyLifeHoldFragment{
    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_time;
    }

    @Override
    protected void setupViews(View contentView) {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void doLoadMore() {

    }
}
