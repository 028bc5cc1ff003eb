/*
 * Supplies the suggested feed to AbsTimeLineVideoFragment. Load-more requests the SUGGEST
 * HomeFeedRequest at the current pageOffset and pageCount; refresh restarts at offset 0 and count
 * 0 with the same pageSize. The base class gets page index 0 and player key 0.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.honeyapp.api.HomeFeedRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 热门视频
 *
 */
public class TimeLineSuggestFragment extends AbsTimeLineVideoFragment {

    @Override
    protected <T extends ApiBean> ApiRequest<T> createLoadMoreRequest() {
        return (new HomeFeedRequest(pageOffset, pageSize, pageCount, HomeFeedRequest.HomeFeedType.SUGGEST))
                .holdBy(this);
    }

    @Override
    protected <T extends ApiBean> ApiRequest<T> createRefreshRequest() {
        return (new HomeFeedRequest(0, pageSize, 0, HomeFeedRequest.HomeFeedType.SUGGEST)).holdBy(this);
    }

    @Override
    protected int getPageIndex() {
        return 0;
    }

    @Override
    protected int getPlayerKey() {
        return 0;
    }
}
