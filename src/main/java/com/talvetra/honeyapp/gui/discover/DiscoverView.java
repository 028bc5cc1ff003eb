/*
 * Screen callbacks DiscoverPresenter calls with the first feed page, each later page and, after a
 * later page, whether more remain.
 */
package com.talvetra.honeyapp.gui.discover;

import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.base.BaseView2;

import java.util.List;

public interface DiscoverView extends BaseView2 {

    void onRefreshSuccess(List<HomeDiscoverIndex.DataEntity.ListsEntity> list);

    void onLoadMoreSuccess(List<HomeDiscoverIndex.DataEntity.ListsEntity> list);

    void showLoadMoreIndicator();

    void showNoMoreData();
}
