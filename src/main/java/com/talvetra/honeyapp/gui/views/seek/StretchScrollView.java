/*
 * A HorizontalScrollView that reports a scroll state and every scroll change to one listener. A
 * finger move sets TOUCH_SCROLL and cancels polling. Release or cancel posts scrollChecker, which
 * reports FLING every 50 ms while the scroll position keeps changing and IDLE once two readings
 * match. Touch interception by this view can be switched off so that child views keep the gesture.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class StretchScrollView extends HorizontalScrollView {
    /**
     * Created in init with no looper argument, so callbacks run on the thread that built the view.
     */
    private Handler handler;
    
    /**
     * Public and also set by setInterceptTouch; the default of true keeps normal interception.
     */
    public boolean interceptTouch = true;
    
    public ScrollState scrollState = ScrollState.IDLE;
    
    private ScrollViewListener scrollListener;
    
    /**
     * Keeps its value across gestures. After a drag that moved the view, the first poll usually
     * differs, so FLING is reported at least once even without a fling. A release with the
     * position unchanged since the last IDLE reports IDLE at once.
     */
    private int lastScrollX = -9999999;
    
    // polls the scroll position every 50 ms until it stops changing
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                scrollState = ScrollState.IDLE;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollState);
                }
                // Also drops any other queued copy, such as one posted by an earlier release.
                handler.removeCallbacks(this);
            } else {
                scrollState = ScrollState.FLING;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollState);
                }
                lastScrollX = getScrollX();
                // Stores the new position so the next run, 50 ms later, can compare against it.
                handler.postDelayed(this, 50);
            }
        }
    };
    
    public StretchScrollView(Context context) {
        super(context);
        init();
    }
    
    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    
    private void init() {
        handler = new Handler();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                scrollState = ScrollState.TOUCH_SCROLL;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollState);
                }
                
                // Stops any pending poll so that FLING or IDLE is not reported while the finger is
                // down.
                handler.removeCallbacks(scrollChecker);
                break;
            }
            // Starts polling on release or cancel to detect when the fling ends.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                handler.post(scrollChecker);
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, this view never intercepts, so touches go to the child that receives
        // them.
        return interceptTouch ? super.onInterceptTouchEvent(ev) : false;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Fires for every scroll change, including programmatic ones and those during flings.
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
    
    public void setScrollViewListener(ScrollViewListener l) {
        // A null listener is ignored, so the previous one stays registered.
        if (l != null) {
            scrollListener = l;
        }
    }
    
    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }
    
    public interface ScrollViewListener {
        void onScrollStateChanged(ScrollState scrollState);
        
        
        /**
         * @param view   this scrollview
         * @param x      current scroll position in x
         * @param y      current scroll position in y
         * @param oldx   last scroll position in x
         * @param oldy   last scroll position in y
         */
        void onScrollChanged(StretchScrollView view, int x, int y, int oldx, int oldy);
    }
    
    /**
     * IDLE is the initial state.
     */
    public enum ScrollState {
        IDLE, TOUCH_SCROLL, FLING
    }
    
}
