// Stand-in for SmartRefreshLayout (not served by any registry), under the names the app calls:
// OnRefreshListener.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface d_2 {
    /** onRefresh */
    void a_(h refreshLayout);
}
