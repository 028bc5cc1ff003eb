/*
 * Makes a RecyclerView page one item at a time by attaching a PagerSnapHelper, and reports the
 * item the helper settles on to an OnPageSelectedListener whenever scrolling goes idle. attach
 * must run before smoothScrollToPosition or scrollToPosition, which use the stored RecyclerView
 * and throw NullPointerException while it is null. detach undoes both the scroll listener and the
 * snap helper. The nested layout manager is independent of the helper and changes only how long
 * long-distance smooth scrolls take.
 */
package com.talvetra.honeyapp.gui.views.recycerpager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 分页滚动帮助类
 */
public class PagingScrollHelper {

    protected RecyclerView recyclerView = null;
    protected PagerSnapHelper snapHelper;
    protected OnPageSelectedListener listener;

    /**
     * The same snap helper is reused across attach and detach calls.
     */
    public PagingScrollHelper() {
        snapHelper = new PagerSnapHelper();
    }

    //增加监听
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Reports only on the transition to idle and only for a LinearLayoutManager. findSnapView
        // yields null when no child can be snapped, such as with an empty adapter, and then no
        // callback fires.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //ViewPager enable change current
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                View targetView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                if (targetView == null) return;
                // The position is read from the layout manager for the child the snap helper
                // picked, so the listener gets that page's adapter position.
                int index = recyclerView.getLayoutManager().getPosition(targetView);
                if (listener != null) listener.onPageSelected(index);
            }
        }
    };

    /**
     * Throws IllegalArgumentException for null instead of binding the helper to nothing.
     */
    public void attach(RecyclerView recycleView) {
        if (recycleView == null) {
            throw new IllegalArgumentException("recycleView must be not null");
        }
        recyclerView = recycleView;
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = null;
        // Passing null makes the snap helper drop its callbacks from the previously attached view.
        // This also runs when nothing was attached.
        snapHelper.attachToRecyclerView(null);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public void smoothScrollToPosition(int index) {
        recyclerView.smoothScrollToPosition(index);
    }

    public void scrollToPosition(int index) {
        recyclerView.scrollToPosition(index);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    /**
         * LinearLayoutManager whose smoothScrollToPosition() uses a scroller
         * that shortens the scroll time for long distances.
         */
        public static class FastScrollLinerLayoutManager extends LinearLayoutManager {
    
            public FastScrollLinerLayoutManager(Context context) {
                super(context);
            }
    
            public FastScrollLinerLayoutManager(Context context, int orientation, boolean reverseLayout) {
                super(context, orientation, reverseLayout);
            }
    
            public FastScrollLinerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
                super(context, attrs, defStyleAttr, defStyleRes);
            }
    
            @Override
            public void scrollToPosition(int position) {
                super.scrollToPosition(position);
            }
    
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Each smooth scroll builds a new scroller, so scrollCount restarts at zero for
                // every call.
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    int scrollCount = 0;
    
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegates the direction to the layout manager, which accounts for its
                        // orientation and reverse layout.
                        return FastScrollLinerLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }
    
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return super.calculateSpeedPerPixel(displayMetrics);
                    }
    
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // The clamp depends on scrollCount, which grows on every call, including
                        // short ones. For example, three calls with dx 8000 return the times for
                        // 2500, 1000 and 1 pixels. A first call with dx 400 uses 400 unchanged, so
                        // the next long call is clamped to 1000. The library's deceleration-time
                        // calculation also routes through this method and advances the count.
                        if (dx > 2500) {
                            // long distances: first call clamps to 2500, second to 1000, later ones to 1
                            if (scrollCount == 0) {
                                dx = 2500;
                            } else if (scrollCount == 1) {
                                dx = 1000;
                            } else {
                                dx = 1;
                            }
                        }
                        int time = super.calculateTimeForScrolling(dx);
                        scrollCount++;
                        return time;
                    }
                };
                // The target must be set before the scroller is started.
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        }
}
