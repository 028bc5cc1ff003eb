/*
 * Another SmartRefreshLayout under its own name; its constructors only forward their arguments, so
 * it behaves exactly like HoneySmartRefreshLayout and differs only in the name that layouts use.
 */
package com.talvetra.honeyapp.gui.views.swipe;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Load-more container of the profile video grid and the comment list.
 */
public class HoneySwipeLoadMoreLayout extends SmartRefreshLayout {

    public HoneySwipeLoadMoreLayout(Context context) {
        super(context);
    }

    public HoneySwipeLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoneySwipeLoadMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
