// Stand-in for SmartRefreshLayout (not served by any registry), under the names the app calls:
// RefreshFooter, the view shown while more is loaded.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();
}
