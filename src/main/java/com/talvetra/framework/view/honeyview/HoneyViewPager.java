/*
 * Gates ViewPager's two touch hooks on one flag, which is true from construction until
 * setEnableTouchScroll changes it.
 */
package com.talvetra.framework.view.honeyview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so pages change only from code.
 */
public class HoneyViewPager extends ViewPager {

    private boolean enableTouchScroll = true;

    public HoneyViewPager(Context context) {
        super(context);
    }

    public HoneyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTouchScroll(boolean enable) {
        this.enableTouchScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, false is returned before super runs, because && short-circuits, so
        // the pager never intercepts and its children keep every touch.
        return enableTouchScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableTouchScroll && super.onTouchEvent(ev);
    }
}
