/*
 * Pages the SUGGEST home feed for a DiscoverView, 30 items per request. loadFirstPage always asks
 * from position 0 and sets offset to the number of items returned, and loadNextPage asks from the
 * stored offset and adds the count it gets back. A response that is null, has no data or has an
 * empty list is dropped, leaving offset and the view as they were. Only loadNextPage looks at
 * remain to choose between the load-more indicator and the end-of-feed state.
 */
package com.talvetra.honeyapp.gui.discover;

import com.talvetra.honeyapp.api.HomeFeedRequest;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.base.BasePresenter;

public class DiscoverPresenter extends BasePresenter<DiscoverView> {

    /**
     * Counts the feed items received so far and is the position of the next page: a first page of
     * 30 then a page of 18 leaves it at 48.
     */
    private int offset = 0;
    private int pageSize = 30;

    public void loadFirstPage() {
        // The first page always starts at position 0 and ignores the stored offset, so calling
        // this again restarts paging.
        new HomeFeedRequest(0, pageSize, 0, HomeFeedRequest.HomeFeedType.SUGGEST)
                .holdBy(null)
                .post(new ApiCallback<HomeDiscoverIndex>() {
                    @Override
                    public void onSuccess(HomeDiscoverIndex bean) {
                        super.onSuccess(bean);
                        if (bean != null
                                && bean.getData() != null
                                && bean.getData().getLists() != null
                                && bean.getData().getLists().size() > 0) {

                            // Overwrites rather than adds, because this page begins the count.
                            offset = bean.getData().getLists().size();
                            if (getView() != null) {
                                getView().onRefreshSuccess(bean.getData().getLists());
                            }
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    public void loadNextPage() {

        new HomeFeedRequest(offset, pageSize, 0, HomeFeedRequest.HomeFeedType.SUGGEST)
                .holdBy(null)
                .post(new ApiCallback<HomeDiscoverIndex>() {
                    @Override
                    public void onSuccess(HomeDiscoverIndex bean) {
                        super.onSuccess(bean);
                        if (bean != null
                                && bean.getData() != null
                                && bean.getData().getLists() != null
                                && bean.getData().getLists().size() > 0) {
                            // Adds the items actually returned, so short pages still keep the next
                            // request aligned.
                            offset = offset + bean.getData().getLists().size();
                            if (getView() != null) {
                                getView().onLoadMoreSuccess(bean.getData().getLists());
                            }

                            // remain > 0 shows the load-more indicator, otherwise no-more-data; an
                            // empty page skips both, so the view keeps its previous state.
                            if (bean.getData().getRemain() > 0) {
                                if (getView() != null) {
                                    getView().showLoadMoreIndicator();
                                }
                            } else {
                                if (getView() != null) {
                                    getView().showNoMoreData();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }
}
