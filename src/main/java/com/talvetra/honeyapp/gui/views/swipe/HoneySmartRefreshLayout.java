/*
 * Adds nothing of its own: each of the three constructors passes its arguments straight to
 * SmartRefreshLayout, so refresh, load-more and XML attribute handling all come from that library
 * class.
 */
package com.talvetra.honeyapp.gui.views.swipe;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Pull-to-refresh and load-more container of the timeline, suggest and message lists.
 */
public class HoneySmartRefreshLayout extends SmartRefreshLayout {

    public HoneySmartRefreshLayout(Context context) {
        super(context);
    }

    public HoneySmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoneySmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
