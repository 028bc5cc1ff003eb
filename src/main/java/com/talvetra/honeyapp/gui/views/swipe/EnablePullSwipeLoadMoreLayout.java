/*
 * Extends SwipeLoadMoreLayout so the target view can be dragged at half the finger's speed when
 * the content is scrolled to the top. On each down event, updateCanPull decides whether a pull is
 * allowed. A RecyclerView must have item 0 laid out at y 0, and any other content view always
 * qualifies. Accepted move events shift the target from originRect, report the distance to
 * pullListener once it reaches 20 px, and consume the event. All other events go to the
 * superclass.
 */
package com.talvetra.honeyapp.gui.views.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class EnablePullSwipeLoadMoreLayout extends SwipeLoadMoreLayout{

    private static final float PULL_THRESHOLD = 20;
    private boolean canPull = false;

    public EnablePullSwipeLoadMoreLayout(Context context) {
        super(context);
    }

    public EnablePullSwipeLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no content view there is nothing to pull, so the superclass handles the event.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        final int action = ev.getAction();
        Log.e("PULL_SWIPE", "ACTION " + ev.getAction());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The canPull value set on down governs the rest of the gesture, and downY anchors
                // every later offset.
                updateCanPull();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int willMove = (int) (ev.getY() - downY);

                // 在手指滑动时，首先判断mTarget的View是否处于顶部，只有在顶部是才让其下拉并移动View
                if ((willMove > 0 && !updateCanPull()) || !canPull) {
                    break;
                }

                // 如果上拉或者下拉时，移动ContentView的位置；
                if (willMove > 0 || (willMove < 0 && getTargetView().getTop() - originRect.top > 0)) {
                    // For example, a finger 60 px below downY moves the view 30 px.
                    int offset = (int) (willMove * 0.5f); // 跟随手指去移动
                    getTargetView().layout(originRect.left, originRect.top + offset, originRect.right, originRect.bottom + offset);
                    moved = true;
                } else {
                    break;
                }
                if (pullListener != null) {
                    int distance = Math.abs(originRect.top - contentView.getTop());
                    if (distance >= PULL_THRESHOLD) {
                        pullListener.onPull(distance);
                    }
                }
                // Consuming the move keeps children from scrolling while the view is being
                // dragged.
                return true;

        }
        return super.dispatchTouchEvent(ev);
    }


    private boolean updateCanPull() {
        try {
            if (contentView instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) contentView;
                RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
                View firstItem = mgr.findViewByPosition(0);
                // The exact float comparison requires item 0 to be laid out flush with the top; a
                // partial scroll disables the pull. Any exception, such as a missing layout
                // manager, also disables it.
                canPull = firstItem != null && firstItem.getY() == 0;
            } else {
                canPull = true;
            }
        } catch (Exception ex) {
            canPull = false;
        }
        return canPull;
    }
}
