/*
 * A LinearLayout that turns the first child into a header and the last child into a pull-down
 * view, moving the last child by hand with layout() while a finger drags down from the top of its
 * content. On ACTION_DOWN isChildAtTop() records in atTop whether the content is at its start, and
 * downY records the touch. ACTION_MOVE then shifts the view by half the finger travel, sets
 * isPulling and reports the offset through SwipeLayoutChangeListener.onPull. On release the view
 * is put back with a TranslateAnimation, and onRefresh fires when that animation ends;
 * ACTION_CANCEL snaps the view back and calls onRefresh at once.
 */
package com.talvetra.honeyapp.gui.views.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class PullSwipeRefreshLayout extends LinearLayout{
    public static int time = 0;   // 刷新返回动画的延迟时间； 0时，只有动画时间

    private final static String TAG = "PullSwipeRefreshLayout ";

    private static final float DRAG_RATE = .5f; // 滑动阻力滑动比例

    private static final float TRIGGER_DISTANCE = 20; // 触发高度

    private static final int ANIM_DURATION = 300; // 回复动画时间

    private View headerView; // 头部view
    private View swipeView; // 滑动view, 即最后一个子view 如 RecyclerView

    private Rect originRect = new Rect(); //swipeView原始区域，用来恢复
    private float downY; // 记录按下时的y坐标
    private boolean isPulling = false; // 是否开始滑动
    private boolean atTop = false; // 滑动view 是否在顶部，可以滑动

    private SwipeLayoutChangeListener changeListener;

    public static int getTime() {
        return time;
    }

    public static void setTime(int time) {
        PullSwipeRefreshLayout.time = time;
    }

    /**
     * onRefresh is called after the return animation of a pull ends, and straight away on
     * ACTION_CANCEL, even when no pull took place.
     */
    public interface SwipeLayoutChangeListener {
        void onPull(int distance); // 滑动距离

        void onRefresh(); // 松手或取消时回调
    }


    public PullSwipeRefreshLayout(Context context) {
        super(context);

    }

    public PullSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a single child, headerView and swipeView are the same view.
        if (getChildCount() > 0) {
            headerView = getChildAt(0);
            swipeView = getChildAt(getChildCount() - 1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (swipeView != null) {
            // The resting bounds are captured after each layout pass of this layout, and every
            // drag offset and reset is measured from them.
            originRect.set(swipeView.getLeft(), swipeView.getTop(), swipeView.getRight(), swipeView.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a pull is under way this layout claims the gesture, so children do not also handle
        // it.
        return isPulling ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Besides answering, the call refreshes atTop as a side effect.
        return isChildAtTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeView == null) {
            return super.dispatchTouchEvent(ev);
        }

        Log.e("PULL_SWIPE", "ACTION " + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The result is dropped; the call only refreshes atTop, which ACTION_MOVE checks
                // for the rest of the gesture.
                isChildAtTop();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (isPulling) {
                    // Finger travel is scaled by DRAG_RATE, so a 200 px drag gives a 100 px
                    // offset. It is held to 30 px past the header's height.
                    int distance = (int) ((int) (ev.getY() - downY) * DRAG_RATE);
                    if (distance > headerView.getHeight()) {
                        distance = headerView.getHeight() + 30;
                    }
                    swipeView.layout(originRect.left, originRect.top + distance, originRect.right , originRect.bottom + distance);
                    // After the layout() above, this delta equals distance, so the view seems to
                    // start at the pulled spot and slide home. For example, with an 80 px header
                    // and a 200 px drag, distance is 100, is clamped to 110, and the animation
                    // starts 110 px down.
                    TranslateAnimation anim = new TranslateAnimation(0, 0, swipeView.getTop() - originRect.top, 0);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (changeListener != null) {
                                changeListener.onRefresh();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    anim.setDuration(ANIM_DURATION);
                    // A start offset is added only when time is positive and the clamped distance
                    // is over 92 px; otherwise the return begins at once.
                    if (time > 0) {
                        if (distance > 92) {
                            anim.setStartOffset(time);
                        }
                    }
                    swipeView.startAnimation(anim);
                    // The real layout goes back to the resting bounds at once, so only the drawing
                    // is animated.
                    swipeView.layout(originRect.left, originRect.top , originRect.right, originRect.bottom);
                    atTop = false;
                    isPulling = false;
                    downY = 0;
                    // 事件已消费，不再分发给子view
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int distanceMove = (int) (ev.getY() - downY);

                // Skip if the finger moves down while the content is not at its start, or if the
                // gesture did not begin at the top.
                if ((distanceMove > 0 && !isChildAtTop()) || !atTop) {
                    break;
                }

                // Downward travel always moves the view; upward travel moves it only while it
                // still sits below its resting top. Example: down at y=300 and a move to y=500
                // give an offset of 100 px.
                if (distanceMove > 0 || (distanceMove < 0 && (swipeView.getTop() - originRect.top > 0))) {
                    int offset = (int) (distanceMove * DRAG_RATE);
                    swipeView.layout(originRect.left, originRect.top + offset, originRect.right, originRect.bottom + offset);
                    isPulling = true;
                    if (changeListener != null) {
                        // d is the absolute displacement, and listeners hear of it only once it
                        // reaches 20 px.
                        int d = Math.abs(originRect.top - swipeView.getTop());
                        if (d >= TRIGGER_DISTANCE) {
                            changeListener.onPull(d);
                        }
                    }
                    // 滑动中，不再分发给子view
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swipeView.layout(originRect.left, originRect.top, originRect.right, originRect.bottom);
                atTop = false;
                isPulling = false;
                downY = 0;
                if (changeListener != null) {
                    changeListener.onRefresh();
                }
                break;
            default:
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    // 判断view 是否在顶部
    private boolean isChildAtTop() {

        if (swipeView instanceof RecyclerView) {
            RecyclerView view = (RecyclerView) swipeView;
            View firstView = view.getLayoutManager().findViewByPosition(0);
            // At the top only when the item at adapter position 0 is laid out and its Y is exactly
            // 0.
            atTop = (firstView != null && firstView.getY() == 0);
        } else {
            // Any content view that is not a RecyclerView is treated as always at its top.
            atTop = true;
        }
        return atTop;
    }

    public void setOnSwipleLayoutChangeListener(SwipeLayoutChangeListener l) {
        changeListener = l;
    }
}
