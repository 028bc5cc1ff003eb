// Stand-in for SmartRefreshLayout (not served by any registry), under the names the app calls:
// OnLoadmoreListener.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface b_2 {
    /** onLoadmore */
    void a(h refreshLayout);
}
