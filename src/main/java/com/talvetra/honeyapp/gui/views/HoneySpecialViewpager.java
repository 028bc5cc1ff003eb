/*
 * A ViewPager whose swiping can be switched off with setScrollAble. It records the latest page
 * offset and scroll state as the pager reports them. The gesture type defaults to All and is kept
 * for callers through its getter and setter.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HoneySpecialViewpager extends ViewPager {

    boolean interactive = false;
    private boolean scrollEnabled = true;
    private float pageOffset = 0;
    private float touchStartX;
    private float touchStartY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Holds the last ViewPager.SCROLL_STATE_* value from the listener registered in initPager; 0
     * is the idle state.
     */
    private int scrollState = 0;

    private GestureType gestureType;

    public HoneySpecialViewpager(Context context) {
        super(context);
        initPager();
    }

    public HoneySpecialViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    public GestureType getmGestureType() {
        return gestureType;
    }

    public void setmGestureType(GestureType mGestureType) {
        this.gestureType = mGestureType;
    }

    private void initPager() {
        gestureType = GestureType.All;
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is disabled, both touch hooks return false, so the pager neither takes a
        // gesture from its children nor consumes touches itself; children still receive them.
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }


    public void setScrollAble(boolean scrollAble) {
        this.scrollEnabled = scrollAble;
    }


    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // offset is the fraction of the way from page position toward the next page, in [0, 1). It
        // is stored after super so ViewPager's own handling runs first.
        pageOffset = offset;
    }


    public static enum GestureType {
        All,
        Vertical,
        Horizon,
        LeftOnly,
        RightOnly,
        TopOnly,
        BottomOnly
    }
}
