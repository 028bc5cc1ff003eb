/*
 * Adds three behaviours to a horizontal StretchScrollView. It refuses scroll positions past a
 * configured content width, and it can clip drawing and touches left of a start x. In pager mode,
 * a swipe longer than a tenth of the view width jumps one page and lands on the centre of the
 * target page, then reports that page to a listener. dispatchTouchEvent records the touch-down x
 * and the scroll at touch-down; onTouchEvent reads them to judge the range and the swipe length.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PagerStretchScrollView extends StretchScrollView {
    public static final int NO_PAGE = -1;
    private boolean pagingEnabled = false;
    private int pageWidth = 0;
    private float touchDownX = 0;
    private int touchDownScrollX = 0;
    /**
     * A fraction of the view width: on a 1080px view, a swipe must pass 108px to change page.
     */
    private float swipeThreshold = 0.1f;

    private boolean swipeInProgress = false;

    /**
     * Upper scroll limit in px; at 0 on a laid-out view the limit is off, because isOutOfRange
     * requires it to be at least the view width.
     */
    private int maxContentWidth = 0;
    /**
     * NO_PAGE (-1) means no clipping; only values above 0 clip.
     */
    private int visibleStartX = NO_PAGE;
    Paint paint = new Paint();
    /**
     * A no-op default so onTouchEvent can call the listener without a null check unless a caller
     * sets null.
     */
    private PageScrollListener pageScrollListener = new PageScrollListener() {
        @Override
        public void onPageScrolled(int newY) {

        }
    };

    public PagerStretchScrollView(Context context) {
        super(context);
        init();
    }

    public PagerStretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerStretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PagerStretchScrollView(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
    }



    /**
     * pageWidth must be non-zero in pager mode, because onTouchEvent divides by it.
     */
    public void setPagerMode(boolean pagerMode, int pageWidth) {
        this.pagingEnabled = pagerMode;
        this.pageWidth = pageWidth;
    }

    public void setMaxContentWidth(int x) {
        this.maxContentWidth = x;
    }

    public int getMaxContentWidth() {
        return maxContentWidth;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public PageScrollListener getOnPageScrollListener() {
        return pageScrollListener;
    }

    public void setOnPageScrollListener(PageScrollListener onPageScrollListener) {
        this.pageScrollListener = onPageScrollListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The scroll is taken before super dispatches, so it is the position before this
            // gesture moves the view.
            touchDownScrollX = getScrollX();
        }
        boolean result = super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                swipeInProgress = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchDownX = 0;
                swipeInProgress = false;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void scrollTo(int x, int y) {
        // An out-of-range target is refused, not clamped, so the scroll stays where it was.
        if (!isOutOfRange(x)) {
            super.scrollTo(x, y);
        } else {
            Log.d("SCROLL", "out of range");
        }

    }

    @Override
    public void setScrollX(@Px int value) {
        if (!isOutOfRange(value)) {
            super.setScrollX(value);
        } else {
            Log.d("SCROLL", "out of range");
        }
    }

    /**
     * Only the upper end is checked. Example: a limit of 3000 on a 1080px view refuses any x of
     * 1920 or more.
     */
    private boolean isOutOfRange(int sx) {
        Log.d("SCROLL", "scrollX " + sx);

        return maxContentWidth >= getWidth() && sx >= maxContentWidth - getWidth();
    }

    public void setPartVisible(int startX) {
        this.visibleStartX = startX;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (visibleStartX > 0) {
            // The clip is in content coordinates, so the scroll is added: start 200 with scroll
            // 500 clips from x 700, and the left 200px on screen stay undrawn.
            canvas.clipRect(getScrollX() + visibleStartX, 0, getMeasuredWidth() + getScrollX(), getMeasuredHeight());
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        float currentPx = ev.getX() - touchDownX;
        // The projected scroll is the current scroll (in normal mode the scroll at touch down,
        // since the view already follows the finger) minus the finger displacement. If that lands
        // out of range, the event is refused and the start point reset.
        if (isOutOfRange(-(int) currentPx + (pagingEnabled ? getScrollX() : touchDownScrollX))) {
            touchDownX = 0;
            return false;
        } else if (ev.getX() < visibleStartX) {
            return false;
        }

        if (!pagingEnabled) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                swipeInProgress = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // A zero start means it was reset after an out-of-range move or a lift, so the
                // swipe restarts from here.
                if (touchDownX == 0) {
                    touchDownX = ev.getX();
                    swipeInProgress = true;
                }

                if (!swipeInProgress) {
                    return false;
                }

                // Positive is a swipe to the right, which goes back one page; negative goes
                // forward one page.
                float swipeLength = ev.getX() - touchDownX;

                float swipeOffset = swipeThreshold * getMeasuredWidth();
                if (Math.abs(swipeLength) > swipeOffset) {
                    int performX;
                    if (swipeLength > 0) {
                        performX = -pageWidth;
                    } else {
                        performX = pageWidth;
                    }

                    int newScrollX = getScrollX() + performX;

                    View childAt = ((ViewGroup) getChildAt(0)).getChildAt(0);

                    boolean belowRightEdge =
                            childAt.getWidth() > getChildAt(0).getWidth() - getMeasuredWidth();

                    // A jump landing at 0 or below, or at the child width minus the view width or
                    // beyond, is refused and no page changes.
                    boolean aboveLeftEdge = newScrollX > 0;
                    boolean belowBottomEdge = newScrollX < getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
                    if (!aboveLeftEdge || !belowBottomEdge) {
                        return false;
                    }


                    int pageToGo = newScrollX / pageWidth;

                    if (pageToGo % pageWidth == 0 && pageToGo != 0) {
                        pageToGo -= 1;
                    }

                    // Lands on the page centre. Example: pageWidth 300, scroll 750 and a left
                    // swipe give 1050, so pageToGo is 3 and newX is 900 + 150 = 1050.
                    int newX = pageToGo * pageWidth + pageWidth / 2;

                    if (newX != getScrollX()) {
                        smoothScrollTo(newX, 0);
                        getOnPageScrollListener().onPageScrolled(pageToGo);
                    }
                    // Clearing the flag allows one page per swipe; later moves in the same gesture
                    // return false at the check above.
                    swipeInProgress = false;
                }
                break;
            default:
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchDownX = 0;
                }
        }

        return false;
    }


    /**
     * onPageScrolled receives the page index pageToGo, not a y position.
     */
    public interface PageScrollListener {
        void onPageScrolled(int newY);

        int UNSET_PAGE = NO_PAGE;
        int FIRST_PAGE = 1;
    }

}
