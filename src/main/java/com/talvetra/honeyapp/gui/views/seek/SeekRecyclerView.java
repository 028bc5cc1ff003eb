/*
 * A horizontal RecyclerView whose pixel offset and item positions are converted by an external
 * ItemPositionCalculator. It records scroll state and dragging from its own scroll listener, and
 * touching from touch events. In pager mode, SeekLayoutManager reads pagerMode and touching to
 * ignore finger drags, while fling smooth scrolls two items from the last requested position. The
 * calculator must be set before scrollToPosition, smoothScrollToPosition, a pager-mode fling or
 * getRecyclerScrollX past the first item, since these call it without a null check.
 * getCurrentPosition returns INVALID_POSITION while it is unset.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.framework.view.MoliveRecyclerView;

public class SeekRecyclerView extends MoliveRecyclerView {
    public static final int INVALID_POSITION = -1;
    
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean dragging = false;
    private boolean pagerMode = false;
    /**
     * Last position passed to scrollToPosition or smoothScrollToPosition; pager-mode flings step
     * from it.
     */
    private int targetPosition = 0;
    /**
     * True from any touch event other than up or cancel, until the next up, cancel or fling.
     */
    private boolean touching = false;
    
    private ItemPositionCalculator positionCalculator;
    /**
     * Values of 0 or below leave drawing unclipped.
     */
    private int partVisibleStartX = -1;

    public SeekRecyclerView(Context context) {
        super(context);
        init();
    }

    public SeekRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dragging = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // getRecyclerScrollX casts the layout manager to LinearLayoutManager, so any later
        // setLayoutManager must keep that type.
        setLayoutManager(new SeekLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

    }
    
    public ItemPositionCalculator getItemPositionCalculator() {
        return positionCalculator;
    }
    
    public void setItemPositionCalculator(ItemPositionCalculator itemPositionCalculator) {
        this.positionCalculator = itemPositionCalculator;
    }

    /**
     * Estimates the horizontal offset from the first visible child. At position 0 it is the
     * negated child x, so x -120 gives 120. Past it, the result is the first header view's width,
     * plus the calculator's width for position minus the header count, minus x: header 300, item
     * 80 and x -30 give 410. Returns 0 when no child is found, such as when nothing is laid out.
     */
    public int getRecyclerScrollX() {
        int totalScrollX = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        final int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        if (firstVisiableChildView != null) {
            if (position == 0) {
                totalScrollX = firstVisiableChildView != null ? -(int) firstVisiableChildView.getX() : 0;
            } else {
                float itemWidth = this.getHeaderViews().get(0).getWidth();
                itemWidth += positionCalculator.getItemWidth(position - getHeaderViews().size());

                totalScrollX = firstVisiableChildView == null ? (int) itemWidth : (int) (itemWidth - firstVisiableChildView.getX());
            }
        }
        return totalScrollX;
    }

    @Override
   public void scrollTo(int x, int y) {
        Log.e("SEEK_TEST", "scroll to " + x);
        // Zero jumps straight to adapter position 0 through the superclass, skipping the
        // calculator-based override below. Any other x scrolls by the gap from the computed
        // offset.
        if (x == 0) {
            super.scrollToPosition(0);
        } else {
            scrollBy(x - getRecyclerScrollX(), y);
        }
    }

    public int getCurrentPosition() {
        int position = INVALID_POSITION;
        if(positionCalculator != null) {
            position = positionCalculator.xToPosition((float) getRecyclerScrollX());
        }
        return position;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Clearing touching first lets SeekLayoutManager apply the smooth scroll started below.
        touching = false;
        boolean fling;
        if(pagerMode) {
            // Returns false without scrolling when there is no layout manager, layout is frozen or
            // snapping is off.
            if (getLayoutManager() == null || isLayoutFrozen() || !positionCalculator.isSnapEnabled()) {
                fling = false;
            } else {
                fling = getLayoutManager().canScrollHorizontally();
                if (fling) {
                    // Zero velocity counts as backward. The step is two items clamped to the
                    // adapter's range: target 5 with 7 items goes to 6, and target 1 going back
                    // goes to 0.
                    if (velocityX > 0) {
                        smoothScrollToPosition(Math.min(targetPosition + 2, getAdapter().getItemCount() - 1));
                    } else {
                        smoothScrollToPosition(Math.max(targetPosition - 2, 0));
                    }

                    fling = getLayoutManager().canScrollHorizontally();
                }
            }
        } else {
            fling = super.fling(velocityX, velocityY);
        }

        return fling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Down and move events set touching, so pager mode blocks drags from the first event.
        if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            touching = false;
        }else{
            touching = true;
        }
        return super.onTouchEvent(ev);
    }

    public void setPartVisible(int startX) {
        this.partVisibleStartX = startX;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(partVisibleStartX > 0) {
            // Excludes the left partVisibleStartX pixels of the visible area. Adding getScrollX
            // keeps the clip aligned with that area in canvas coordinates.
            canvas.clipRect(getScrollX() + partVisibleStartX, 0, getMeasuredWidth() + getScrollX(), getMeasuredHeight());
        }
        super.onDraw(canvas);
    }
    
    @Override
    public void scrollToPosition(int position) {
        // Scrolls instantly by the gap between the calculator's x for the position and the current
        // offset; for example, 400 minus 250 scrolls 150 pixels.
        targetPosition = position;
        int targetX = (int) positionCalculator.positionToX(position);
        scrollBy(targetX - getRecyclerScrollX(), 0);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        targetPosition = position;
        int targetX = (int) positionCalculator.positionToX(position);
        smoothScrollBy(targetX - getRecyclerScrollX(), 0);
    }

    /**
     * Inner rather than static, so it can read the enclosing view's pagerMode and touching.
     */
    public class SeekLayoutManager extends LinearLayoutManager {

        public SeekLayoutManager(Context context) {
            super(context);
        }

        public SeekLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SeekLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void startSmoothScroll(SmoothScroller smoothScroller) {
            super.startSmoothScroll(smoothScroller);
        }


        @Override
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            // in pager mode, finger drags do not scroll; fling() pages instead
            if(pagerMode && touching) {
                // Returning 0 reports that none of dx was consumed.
                return 0;
            } else {
                return super.scrollHorizontallyBy(dx, recycler, state);
            }

        }

    }

    @Override
    public int getScrollState() {
        // Returns the state saved by the scroll listener rather than the superclass value.
        return scrollState;
    }
    
    public boolean isDragging() {
        // Stays true while settling after a drag, until the idle state arrives.
        return dragging;
    }
    
    public void setPagerMode(boolean pagerMode) {
        this.pagerMode = pagerMode;
    }
    
    
    /**
     * This class calls getItemWidth, positionToX, xToPosition and isSnapEnabled. Their x values
     * and widths are compared directly with the offset from getRecyclerScrollX.
     */
    public interface ItemPositionCalculator {
        float getItemWidth(int position);
        float positionToX(int position);
        float positionToOffset(int position);
        int xToPosition(float x);
        
        
        boolean isSnapEnabled();
        int getSnapPosition(int snapPosition);
        int getTotalItemCount();
        
        void setPositionSelected(int position, boolean status);
    }


}
