/*
 * Turns raw touch events into four swipe callbacks: the owner must pass each MotionEvent to
 * handleTouchEvent, which feeds the GestureDetector that calls back into this listener. Vertical
 * swipes are detected from scroll distance and horizontal ones from fling start and end positions.
 * No handler consumes the event.
 */
package com.talvetra.framework.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final GestureDetector detector;

    public SwipeGestureListener(Context context) {
        detector = new GestureDetector(context, this);
        // Thresholds scale with touch slop: with a slop of 8 px, the vertical threshold is 120 px
        // and the horizontal one 24 px.
        verticalScrollThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 15 ;
        horizontalFlingThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void onSwipeUp();
    public abstract void onSwipeDown();
    public abstract void onSwipeLeft();
    public abstract void onSwipeRight();

    float verticalScrollThreshold;
    float horizontalFlingThreshold;
    float touchSlop;
    private float lastY;

    @Override
    public boolean onDown(MotionEvent e) {
        lastY = e.getY();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // A zero vertical step resets the baseline to the current y.
        if (distanceY == 0) {
            lastY = e2.getY();
        }

        // Positive when the finger moved up; once past the threshold, the callback fires on each
        // later scroll event, since lastY is not moved after firing.
        float distance = lastY - e2.getY();

        if (distance < -verticalScrollThreshold) {
            onSwipeDown();
        } else if (distance > verticalScrollThreshold) {
            onSwipeUp();
        }
        return false;

    }

    public void handleTouchEvent(MotionEvent event){
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only start and end x are compared; velocity and vertical travel are ignored.
        if(e1.getX() - e2.getX() > horizontalFlingThreshold) {
            onSwipeLeft();
        } else if(e2.getX() - e1.getX() > horizontalFlingThreshold) {
            onSwipeRight();
        }
        //不需要拦截触摸事件
        return false;
    }

    public interface SwipeCallback {
        void onSwipeDown();
        void onSwipeUp();
    }

    public interface VerticalSwipeCallback {
        void onSwipeDown();
        void onSwipeUp();
    }
}
