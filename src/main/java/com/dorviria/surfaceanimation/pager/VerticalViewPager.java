/*
 * Makes a ViewPager page vertically. The page transformer cancels the default horizontal slide and
 * moves pages along Y instead. Intercepted and handled touches have X and Y swapped, scaled by the
 * view's size, so ViewPager's horizontal logic reacts to vertical drags. dispatchTouchEvent sends
 * moves to the pager only when dragging or clearly vertical, and other moves to secondaryView. On
 * release, onTouchEvent snaps to the next or previous page once the current page has moved more
 * than 0.3 of a page.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class VerticalViewPager extends ViewPager {

    /**
     * Optional view that receives every touch event besides moves, plus the moves the pager does
     * not take.
     */
    private View secondaryView;
    // The active pointer is the one currently moving our object.
    private static final int INVALID_POINTER = -1;
    /**
     * Pointer whose coordinates are compared with lastMotionX/Y. It is set on down and changes on
     * pointer down or up.
     */
    private int activePointerId = INVALID_POINTER;
    /**
     * Mirrors ViewPager's scroll state through the listener. 1 is SCROLL_STATE_DRAGGING.
     */
    private int scrollState = 0;

    private int lastMotionX;
    private int lastMotionY;

    /**
     * The system touch slop, set in init(): a move counts as vertical once |dy| > touchSlop and
     * |dx| <= |dy|.
     */
    private int touchSlop;

    /**
     * Offset of the page that was last within half a page of centre. onTouchEvent reads it on
     * release.
     */
    private float lastPositionOffset = 0;

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSecondaryView(View view) {
        this.secondaryView = view;
    }

    /**
     * Called from both constructors. Subclasses that override it must call super first.
     */
    protected void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                scrollState = i;
            }
        });
    }

    /**
     * position is a page's offset from the current one: 0 is centred, -1 is one page before and 1
     * is one page after.
     */
    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            Log.e("vertical pager", "position : " + position);
            // Pages more than one page away are made fully transparent.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                if (Math.abs(position) <= 0.5f) {
                    // Only the page nearest centre records its offset. Dragging the current page
                    // 40% toward the next records -0.4, while the incoming page at 0.6 is skipped.
                    lastPositionOffset = position;
                }
                // Cancels ViewPager's own horizontal placement, then shifts vertically. At width
                // 1080, height 1920 and position 0.5, translationX is -540 and translationY is
                // 960.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0);
            }
        }
    }

    /**
     * Maps Y into the X range and X into the Y range in place. On 1080x1920, a touch at (540, 960)
     * becomes (540, 960) while (0, 960) becomes (540, 0). Applying it twice returns the original
     * coordinates, apart from float rounding.
     */
    private MotionEvent swapAxes(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float x = ev.getY() / height * width;
        float y = ev.getX() / width * height;
        ev.setLocation(x, y);
        return ev;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        final int action = MotionEventCompat.getActionMasked(event);
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        Log.e("VERTICAL", "dispatchTouchEvent" + event.getAction());
        switch (action) {
            // A down always reaches both this pager and secondaryView, and sets the baseline for
            // dx and dy.
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                lastMotionX = (int) (event.getX() + 0.5f);
                lastMotionY = (int) (event.getY() + 0.5f);
                if (secondaryView != null) {
                    secondaryView.dispatchTouchEvent(event);
                }
                ret = super.dispatchTouchEvent(event);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                final int pointerindex = MotionEventCompat.findPointerIndex(event, activePointerId);
                // findPointerIndex returns -1 when the active pointer is not in this event. The
                // move is then dropped and false is returned.
                if (pointerindex >= 0) {
                    final int x = (int) (MotionEventCompat.getX(event, pointerindex) + 0.5f);
                    final int y = (int) (MotionEventCompat.getY(event, pointerindex) + 0.5f);
                    // Once the pager is dragging, every move goes to it without the slop test.
                    if (1 == scrollState) {
                        ret = super.dispatchTouchEvent(event);
                    } else {
                        // lastMotionX/Y are set on a down or when the active pointer changes, so dx
                        // and dy are measured from that point.
                        final int dx = x - lastMotionX;
                        final int dy = y - lastMotionY;
                        Log.e("MOVE", "dx :" + dx + ", dy :" + dy);
                        boolean isScroll = false;
                        // With slop 24, dx 10 and dy 30 counts as vertical and goes to the pager.
                        // dx 40 and dy 30 goes to secondaryView, as does any move within the slop.
                        if (Math.abs(dy) > touchSlop && Math.abs(dx) <= Math.abs(dy)) {
                            isScroll = true;
                        }
                        if (isScroll) {
                            ret = super.dispatchTouchEvent(event);
                        } else {
                            if (secondaryView != null) {
                                secondaryView.dispatchTouchEvent(event);
                            }
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The new pointer becomes active and sets a new baseline.
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                lastMotionX = (int) (MotionEventCompat.getX(event, pointerIndex) + 0.5f);
                lastMotionY = (int) (MotionEventCompat.getY(event, pointerIndex) + 0.5f);
                if (secondaryView != null) {
                    secondaryView.dispatchTouchEvent(event);
                }
                ret = super.dispatchTouchEvent(event);
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                if (MotionEventCompat.getPointerId(event, pointerIndex) == activePointerId) {
                    // When the active pointer lifts, whichever of the first two pointers did not
                    // lift takes over. Lifting index 0 hands control to index 1.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                    lastMotionX = (int) (MotionEventCompat.getX(event, newPointerIndex) + 0.5f);
                    lastMotionY = (int) (MotionEventCompat.getY(event, newPointerIndex) + 0.5f);
                }
                if (secondaryView != null) {
                    secondaryView.dispatchTouchEvent(event);
                }
                ret = super.dispatchTouchEvent(event);
            }
            break;
            // Up, cancel and all other actions reach both views.
            default: {
                if (secondaryView != null) {
                    secondaryView.dispatchTouchEvent(event);
                }
                ret = super.dispatchTouchEvent(event);
            }
            break;
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ViewPager sees swapped coordinates, so a vertical drag looks horizontal to it. The
        // second swap restores the event for child views.
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        swapAxes(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    /**
     * downY is set on down. deltaY is set on up and is negative when the finger moved up.
     */
    float downY = 0;
    float deltaY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            deltaY = ev.getY() - downY;
            // When the current page has moved more than 0.3 of a page, this snaps the pager itself
            // and consumes the event. A finger moving up goes to the next page and one moving down
            // to the previous. Otherwise ViewPager's own release logic settles.
            if(Math.abs(lastPositionOffset) > 0.3) {
                if(deltaY < 0) {
                    setCurrentItem(getCurrentItem() + 1, true);
                } else {
                    setCurrentItem(getCurrentItem() - 1, true);
                }
                return true;
            }
        }

        // This swap is not undone after the call returns.
        return super.onTouchEvent(swapAxes(ev));
    }
}
