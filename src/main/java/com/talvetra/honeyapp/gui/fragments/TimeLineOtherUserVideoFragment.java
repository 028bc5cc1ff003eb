/*
 * Shows another user's videos: each page is fetched with GetRemoteVideosRequest for userHid at the
 * current pageOffset and pageSize, and setupViews adds nothing beyond the base class.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

import com.talvetra.honeyapp.api.GetRemoteVideosRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 好友的主页
 *
 */
public class TimeLineOtherUserVideoFragment extends AbsTimeLineUserVideoFragment {
    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
    }

    @Override
    protected <T extends ApiBean> ApiRequest<T> createRequest(Class<T> claz) {
        return new GetRemoteVideosRequest(userHid, pageOffset, pageSize).holdBy(this);
    }
}
