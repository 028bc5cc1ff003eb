// Stand-in for SmartRefreshLayout (not served by any registry), under the names the app calls:
// RefreshLayout, the layout's interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    RefreshLayout finishLoadmore(boolean success);

    RefreshLayout setLoadmoreFinished(boolean finished);

    boolean isRefreshing();

    boolean autoRefresh();
}
