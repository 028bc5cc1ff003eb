/*
 * A horizontal scroll view that reports scroll offsets and scroll state (idle, finger drag, fling)
 * to one optional listener, and animates back to a set maximum offset when released at or past it.
 * A move event marks a drag and cancels polling. A release or cancel posts a poller on the view's
 * handler, which rereads the offset every 50 ms until it stops changing and then reports idle.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.talvetra.honeyapp.gui.AnimationCallbacks;

public class StretchScrollView extends HorizontalScrollView {

    /**
     * Built in every constructor with new Handler(), so scrollChecker runs on the looper of the
     * thread that constructed the view.
     */
    private Handler handler;
    public boolean interceptTouch = true;
    /**
     * Holds the offset seen on the previous scrollChecker pass and is not reset between releases.
     * A release whose offset equals the value left by the last poll therefore goes straight to
     * IDLE.
     */
    private int lastScrollX = -9999999;
    public ScrollState scrollState = ScrollState.IDLE;

    private ScrollViewListener scrollListener;
    /**
     * Stays 0 until setMaxScrollX is called, and until then every release at a non-negative offset
     * starts the snap animation.
     */
    private int maxScrollX;

    public enum ScrollState
    {
        IDLE,
        TOUCH_SCROLL, //手指拖动滑动
        FLING,  //使用fling惯性滑动

    }

    public StretchScrollView(Context context) {
        super(context);
        initHandler();
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHandler();
    }

    private void initHandler()
    {
        handler = new Handler();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            // On release or cancel, polling starts to detect when any fling has stopped, and a
            // release at or past maxScrollX animates back to it.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //手指离开屏幕
                handler.post(scrollChecker);
                if(getScrollX() >= maxScrollX)
                {
                    animateToMaxScrollX();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动中
                scrollState = ScrollState.TOUCH_SCROLL;
                if(scrollListener != null)
                {
                    scrollListener.onScrollStateChanged(scrollState);
                }
                // Dropping the pending poll lets a new drag interrupt a fling check; the poller is
                // posted again on the next release.
                handler.removeCallbacks(scrollChecker);
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Animates the scroll offset from its current value to maxScrollX over 300 ms, setting it on
     * every frame, and removes all listeners from the animator when it ends. From beyond
     * maxScrollX this scrolls back left; from below it, it scrolls right.
     */
    public void animateToMaxScrollX()
    {
        ValueAnimator translatexBack = ValueAnimator.ofInt(getScrollX(),maxScrollX);
        translatexBack.setDuration(300);
        translatexBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScrollX((int) animation.getAnimatedValue());
            }
        });
        translatexBack.addListener(new AnimationCallbacks.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeAllListeners();
            }
        });
        translatexBack.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interceptTouch false, this view never takes touches away from its children here.
        return interceptTouch ? super.onInterceptTouchEvent(ev) : false;
    }

    /**
     * While the offset differs from the last pass, it reports FLING and reschedules itself 50 ms
     * later, so the listener gets FLING repeatedly. Once two passes see the same offset, it
     * reports IDLE and stops. Example: offsets 200, 240, 240 give FLING, FLING, IDLE.
     */
    private Runnable scrollChecker = new Runnable() {

        @Override
        public void run() {
            int scrollX = getScrollX();
            if (scrollX != lastScrollX)
            {
                //still fling
                scrollState = ScrollState.FLING;
                if(scrollListener != null)
                {
                    scrollListener.onScrollStateChanged(scrollState);
                }
                lastScrollX = getScrollX();
                handler.postDelayed(this, 50);
            }
            else
            {
                //stop
                scrollState = ScrollState.IDLE;
                if(scrollListener != null)
                {
                    scrollListener.onScrollStateChanged(scrollState);
                }
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null)
        {
            scrollListener.onScrollChanged(this,l,t,oldl,oldt);
        }
    }

    /**
     * A null argument is ignored, so this method cannot clear a listener once one is set.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        if(scrollViewListener != null)
        {
            this.scrollListener = scrollViewListener;
        }
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public void setMaxScrollX(int maxScrollX)
    {
        this.maxScrollX = maxScrollX;
    }

    public interface  ScrollViewListener
    {
        public void onScrollStateChanged(ScrollState scrollState);
        public void onScrollChanged(StretchScrollView view, int l, int t, int oldl, int oldt);
    }

}
