package com.talvetra.framework.view.xptr;

import android.view.View;

/**
 * The default rules for starting a refresh or a load-more: the content is scrolled to its top,
 * or to its end.
 */
public class XptrChecker {

    public static boolean checkCanRefresh(XptrFrameLayout frame, View content, View header) {
        return frame.isRefreshEnabled() && header != null && content != null && !content.canScrollVertically(-1);
    }

    public static boolean checkCanLoadMore(XptrFrameLayout frame, View content, View footer) {
        return frame.isLoadMoreEnabled() && footer != null && content != null && !content.canScrollVertically(1);
    }
}
