// Stand-in for SmartRefreshLayout (not served by any registry), under the names the app calls:
// RefreshLayout, the layout's interface.
package com.scwang.smartrefresh.layout.a;

public interface h {
    /** finishRefresh */
    h n();

    /** finishLoadmore */
    h o();

    /** finishLoadmore(success) */
    h o(boolean success);

    /** setLoadmoreFinished */
    h m(boolean finished);

    /** isRefreshing */
    boolean p();

    /** autoRefresh */
    boolean r();
}
