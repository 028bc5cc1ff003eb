/*
 * Turns the inherited horizontal pager into a vertical one. rotateEvent swaps the X and Y
 * coordinates of touch events before the pager's own intercept and touch handling see them.
 * VerticalPageTransformer cancels each page's horizontal slide and moves it vertically instead.
 * dispatchTouchEvent sits in front of both and shares touch streams with an optional overlay view:
 * down, pointer and up events go to both, while moves go to the overlay until a vertical move
 * passes the touch slop or the pager is already dragging. scrollState and pageOffset feed these
 * decisions, and onTouchEvent adds a direct page jump on release.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 在垂直滑动ViewPager时，判断左右滑动的行为边际值，区分横向和纵向，还有效果
 */
public class FingerFollowedVerticalViewPager extends FingerFollowedViewPager {

    private static final int INVALID_POINTER = -1;

    /**
     * Pointer whose movement is measured in dispatchTouchEvent; it is set on down and
     * pointer-down, and moved to another pointer when it lifts.
     */
    private int activePointerId = INVALID_POINTER;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Distance in pixels a move must exceed along Y before it starts paging, taken from the system
     * ViewConfiguration.
     */
    private int touchSlop;
    /**
     * Mirrors the ViewPager scroll state.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Last position given to the transformer for a page in [-0.5, 0.5], the page nearest the
     * middle; its neighbours' positions are not kept.
     */
    private float pageOffset = 0;
    /**
     * Optional view that receives the touch events the pager does not take; with none set, those
     * moves are dropped.
     */
    private View overlayView;

    public FingerFollowedVerticalViewPager(Context context) {
        super(context);
        initPager();
    }

    public FingerFollowedVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    public void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    /**
     * The transformer is passed with drawing order true and over-scroll glow is turned off. The
     * listener only mirrors the scroll state for dispatchTouchEvent.
     */
    protected void initPager() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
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

    private class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            // Pages more than one page away are hidden.
            if (position < -1) {
                view.setAlpha(0);

            } else if (position <= 1) {
                view.setAlpha(1);
                if (Math.abs(position) <= 0.5f) {
                    pageOffset = position;
                }
                // Counteract the default swipe

                // Set Y position to swipe in from top
                view.setTranslationX(view.getWidth() * -position);
                // Example: position 0.5 on a page 1920 high gives translationY 960, half a page
                // down, while translationX of -0.5 times the width undoes the pager's own sideways
                // offset.
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else {
                view.setAlpha(0);
            }
        }

    }

    /**
     * Mutates the event in place, mapping Y onto the width axis and X onto the height axis in
     * proportion. Example on a 1080 by 1920 view: (100, 480) becomes (270, about 177.8). Applying
     * it twice restores the original point, which is why callers rotate again after the super
     * call.
     */
    private MotionEvent rotateEvent(MotionEvent ev) {
        final float width = getWidth();
        final float height = getHeight();
        final float x = ev.getY() / height * width;
        final float y = ev.getX() / width * height;
        ev.setLocation(x, y);
        return ev;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        int dx = 0;
        int dy = 0;
        boolean handled = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //Down
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // Adding 0.5 before the int cast rounds positive coordinates to the nearest pixel.
                lastTouchX = (int) (ev.getX() + 0.5f);
                lastTouchY = (int) (ev.getY() + 0.5f);
                if (overlayView != null) {
                    overlayView.dispatchTouchEvent(ev);
                }
                handled = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //Down
                activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                lastTouchX = (int) (MotionEventCompat.getX(ev, pointerIndex) + 0.5f);
                lastTouchY = (int) (MotionEventCompat.getY(ev, pointerIndex) + 0.5f);
                if (overlayView != null) {
                    overlayView.dispatchTouchEvent(ev);
                }
                handled = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchX and lastTouchY are not updated on MOVE, so dx and dy measure from the
                // down point or from where the active pointer changed. A move whose pointer is gone
                // is dropped, and false is returned.
                final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (index >= 0) {
                    final int newX = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
                    final int newY = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
                    dx = newX - lastTouchX;
                    dy = newY - lastTouchY;
                } else {
                    break;
                }
                // Example with touchSlop 24: dx 5 and dy 30 is vertical and beyond the slop, so
                // the pager gets the move; dx 40 and dy 30 counts as horizontal and goes to the
                // overlay.
                boolean isHorizonatal = Math.abs(dx) > Math.abs(dy);

                // Once the pager is dragging, every move goes to it, so a drag that turns sideways
                // keeps paging.
                if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                    // a vertical move starts paging, anything else goes to the overlay view
                    if (Math.abs(dy) > touchSlop && !isHorizonatal) {
                        handled = super.dispatchTouchEvent(ev);
                    }  else if (overlayView != null){

                        overlayView.dispatchTouchEvent(ev);
                    }
                } else {
                    handled = super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (MotionEventCompat.getPointerId(ev, pointerIndex) == activePointerId) {
                    // The remaining pointer at index 0 or 1 takes over: if pointer 0 lifts, index
                    // 1 becomes active, otherwise index 0.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    lastTouchX = (int) (MotionEventCompat.getX(ev, newPointerIndex) + 0.5f);
                    lastTouchY = (int) (MotionEventCompat.getY(ev, newPointerIndex) + 0.5f);
                }
                if (overlayView != null) {
                    overlayView.dispatchTouchEvent(ev);
                }
                handled = super.dispatchTouchEvent(ev);
                break;
            // Covers up and cancel among others, so both receivers see the gesture end.
            default:
                if(overlayView != null){
                    overlayView.dispatchTouchEvent(ev);
                }
                handled = super.dispatchTouchEvent(ev);
                break;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The second rotateEvent undoes the first, so the caller gets the event back with its
        // original coordinates.
        boolean handled = super.onInterceptTouchEvent(rotateEvent(ev));
        rotateEvent(ev);
        return handled;
    }

    /**
     * Y of the last primary down seen by onTouchEvent, used on release to measure the swipe.
     */
    float touchDownY = 0;
    float deltaY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;

        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            touchDownY = ev.getY();
        }
        // On release, a page more than 0.3 from the middle plus a swipe longer than a tenth of the
        // height flips the page directly. Example: a height of 1920 needs more than 192 pixels,
        // and moving up (negative deltaY) goes to the next item. In that case the up event is not
        // passed to the pager.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            deltaY = ev.getY() - touchDownY;
            if(Math.abs(pageOffset) > 0.3 && Math.abs(deltaY) > 0.1f*getHeight()){
                if(deltaY < 0){

                    setCurrentItem(getCurrentItem() + 1, true);
                }else{
                    setCurrentItem(getCurrentItem() - 1, true);
                }
                return handled;
            }
        }
        // Rotated so the horizontal pager treats vertical finger movement as its own horizontal
        // drag, then rotated back.
        handled = super.onTouchEvent(rotateEvent(ev));
        rotateEvent(ev);
        return handled;
    }


}
