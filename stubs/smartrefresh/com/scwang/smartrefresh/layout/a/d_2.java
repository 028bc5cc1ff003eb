// Stand-in for SmartRefreshLayout (not served by any registry), under the names the app calls:
// RefreshFooter, the view shown while more is loaded.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface d_2 {
    View getView();
}
