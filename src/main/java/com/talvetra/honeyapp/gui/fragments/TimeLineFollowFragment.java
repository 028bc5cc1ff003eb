/*
 * Supplies the follow feed to AbsTimeLineVideoFragment. Load-more requests the FOLLOW
 * HomeFeedRequest at the current pageOffset and pageCount; refresh restarts at offset 0 and count
 * 0 with the same pageSize. The base class gets page index 1 and player key 0.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.honeyapp.api.HomeFeedRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 我的好友
 *
 */
public class TimeLineFollowFragment extends AbsTimeLineVideoFragment {
    @Override
    protected <T extends ApiBean> ApiRequest<T> createLoadMoreRequest() {
        return (new HomeFeedRequest(pageOffset, pageSize, pageCount, HomeFeedRequest.HomeFeedType.FOLLOW))
                .holdBy(this);
    }

    @Override
    protected <T extends ApiBean> ApiRequest<T> createRefreshRequest() {
        return (new HomeFeedRequest(0, pageSize, 0, HomeFeedRequest.HomeFeedType.FOLLOW)).holdBy(this);
    }

    @Override
    protected int getPageIndex() {
        return 1;
    }

    @Override
    protected int getPlayerKey() {
        return 0;
    }

}
