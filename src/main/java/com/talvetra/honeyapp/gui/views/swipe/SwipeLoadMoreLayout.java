/*
 * A FrameLayout that lets the user drag its scrolling content upward once it sits at the bottom,
 * showing a loading hint underneath, and reports load-more when the list reaches its end.
 * onFinishInflate picks the view to move and attaches a RecyclerView scroll listener that switches
 * to LOADING and calls listener.onLoadMore. dispatchTouchEvent shifts that view by half the finger
 * travel and lays the hint below it. On release it animates either back to the bounds saved in
 * onLayout or to a hover spot one hint height higher. hintOffset carries that hover into the next
 * gesture, and setLoadingState drives the hint's text and spinner.
 */
package com.talvetra.honeyapp.gui.views.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.DeviceInfoUtil;

public class SwipeLoadMoreLayout extends FrameLayout {

    private static final String logTag = SwipeLoadMoreLayout.class.getSimpleName() + " ";
    /**
     * Content moves by half the finger travel: a 200 px drag shifts the target by 100 px, in both
     * the move and the release math.
     */
    protected static final float dragRatio = 0.5f;

    public static int getTime() {
        return time;
    }

    public static void setTime(int time) {
        SwipeLoadMoreLayout.time = time;
    }

    /**
     * Being static, one value is shared by every instance; when positive it becomes the start
     * offset in milliseconds of both release animations, and only when the computed release
     * distance exceeds 92.
     */
    public static int time = 0;

    /**
     * After inflation these hold the first and last children; when the first child contains a
     * RecyclerView, both point at that list and scrollParent holds the first child.
     */
    protected View headerView;
    protected View footerView;
    protected ViewGroup scrollParent;

    protected FrameLayout contentWrapper;
    protected TranslateAnimation targetAnimation;
    /**
     * Y of the ACTION_DOWN that started the gesture, reset to 0 after a release that moved
     * anything.
     */
    protected float downY;
    /**
     * Bounds of the target captured on each layout; every drag and release position is an offset
     * from this rect.
     */
    protected Rect originalRect = new Rect();

    /**
     * Set once a move really shifts the target; together with animating it makes
     * onInterceptTouchEvent take the events.
     */
    protected boolean moved = false;
    protected boolean atBottom = false;
    protected static final int animDuration = 300;
    protected boolean animating = false;
    private AbsHintView hintView;
    /**
     * How far the target rests above originalRect after release: either 0 or the hint height. Move
     * and release subtract it so a new drag continues from the hover position.
     */
    protected int hintOffset = 0;
    /**
     * onScrolled fires a load only in IDLE, so after LOADING, NO_MORE or NONE no further load
     * starts until the caller sets IDLE again.
     */
    private LoadingState loadingState = LoadingState.IDLE;

    public SwipeLoadMoreLayout(Context context) {
        super(context);
    }

    /**
     * A no-op default lets the callbacks run before a listener is set; the null checks cover a
     * null passed to the setter.
     */
    protected OnSwipeLayoutChangeListener listener = new OnSwipeLayoutChangeListener() {
        @Override
        public void onSwipe(int up) {

        }

        @Override
        public void onLoadMore() {

        }

        @Override
        public void onReset() {

        }
    };

    public SwipeLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With no children both stay null, and dispatchTouchEvent then hands every event straight
        // to super.
        if (getChildCount() > 0) {
            headerView = getChildAt(0);
            footerView = getChildAt(getChildCount() - 1);
        }

        // 如果child在xml里已经包含RN，直接用RN作为scrollView
        if (!(headerView instanceof RecyclerView) && headerView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) headerView).getChildCount(); i++) {
                View view = ((ViewGroup) headerView).getChildAt(i);
                if (view instanceof RecyclerView) {
                    // The first child becomes what gets moved, while the nested list is what the
                    // bottom checks and the scroll listener use.
                    scrollParent = (ViewGroup) headerView;
                    headerView = view;
                    footerView = view;
                    break;
                }
            }
        }

        if (footerView instanceof RecyclerView) {
            ((RecyclerView) footerView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only actual scroll steps count, and only in IDLE, so reaching the end starts
                    // one load until the state is reset.
                    if (loadingState == LoadingState.IDLE && dy != 0) {
                        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        //判断是否滑到底部
                        if (!recyclerView.canScrollVertically(1)) {
                            Log.e("swipe", "doLoad");
                            setLoadingState(LoadingState.LOADING);
                            if (listener != null) {
                                listener.onLoadMore();
                            }
                        }

                    }
                }
            });
        }

        // Runs after the target is chosen, because initHintView brings that target to the front.
        initHintView();
    }

    /**
     * Creates the default hint lazily. NO_MORE and LOADING leave visibility unchanged, while NONE
     * and IDLE clear the text and hide the hint.
     */
    public void setLoadingState(LoadingState state) {
        if (hintView == null) {
            initHintView();
        }
        this.loadingState = state;
        if (state == LoadingState.NO_MORE) {
            hintView.setLoading(false);
            hintView.setHintText("没有更多");
        } else if (state == LoadingState.NONE) {
            hintView.setLoading(false);
            hintView.setHintText("");
            hintView.setVisibility(INVISIBLE);
        } else if (state == LoadingState.LOADING) {
            hintView.setLoading(true);
            hintView.setHintText("正在加载");
        } else {
            hintView.setLoading(false);
            hintView.setHintText("");
            hintView.setVisibility(INVISIBLE);
        }
    }

    public enum LoadingState {
        IDLE,
        LOADING,
        NO_MORE,
        NONE
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The snapshot is retaken on every layout pass and any hover is dropped, since hintOffset
        // returns to 0 here.
        super.onLayout(changed, left, top, right, bottom);
        if(footerView!=null) {
            originalRect.set(getTargetView().getLeft(), getTargetView().getTop(), getTargetView().getRight(),
                    getTargetView().getBottom());
            hintOffset = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag has shifted the content or a release animation runs, touches stop reaching
        // the children.
        return (moved || animating) || super.onInterceptTouchEvent(ev);
    }

    private void layoutTarget(int left, int top, int right, int bottom) {
        // Positions the target directly, bypassing its layout params; the next layout pass puts it
        // back at its measured place.
        getTargetView().layout(left, top, right, bottom);
    }


    protected View getTargetView() {
        return scrollParent != null ? scrollParent : footerView;
    }

    /**
     * 在底部上拉时移动目标视图并显示加载提示，松手后回弹或悬停
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (footerView == null) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records whether the list is already at its end when the gesture starts.
                updateAtBottom();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Taps and drags that never shifted anything, with no hover to undo, pass through
                // untouched.
                if (moved || hintOffset != 0) {
                    // Half the finger travel less hintOffset, as in the move. A 200 px upward drag
                    // with no hover gives -100.
                    int distance = (int) ((int) (ev.getY() - downY) * dragRatio) - hintOffset;
                    // A net downward distance beyond the header's top is clamped: with a header
                    // top of 0, a distance of 40 becomes 30.
                    if (distance > headerView.getTop()) {
                        distance = headerView.getTop() + 30;
                    }
                    // The target is first placed where the finger left it, so getTop() below gives
                    // the animation's starting point.
                    layoutTarget(originalRect.left, originalRect.top + distance, originalRect.right, originalRect.bottom + distance);
                    TranslateAnimation hintAnimation;
                    boolean hoverHint = false;
                    // Positive when pulled up: a distance of -100 with an 80 px hint gives 100,
                    // which is at least 80, so the hint hovers.
                    int targetTop = -distance;
                    if (targetTop >= getHintHeight()) {
                        // 上拉距离超过提示高度时保持悬停状态
                        hoverHint = true;
                        // TranslateAnimation values are offsets from the new layout. With
                        // originalRect.top 0, distance -100 and hint 80, fromY is -20 and the view
                        // is laid at -80, so it slides visually from -100 up to -80.
                        int targetScroll = getTargetView().getTop() + getHintHeight();
                        targetAnimation = new TranslateAnimation(0, 0, targetScroll, originalRect.top);
                        targetAnimation.setDuration(animDuration);
                        hintAnimation = new TranslateAnimation(0, 0, getTargetView().getTop() + getHintHeight(),
                                originalRect.top);
                        hintAnimation.setDuration(animDuration);
                        if (time > 0 && distance > 92) {
                            targetAnimation.setStartOffset(time);
                            hintAnimation.setStartOffset(time);
                        }
                        getTargetView().startAnimation(targetAnimation);
                        layoutTarget(originalRect.left, originalRect.top - getHintHeight(), originalRect.right, originalRect.bottom - getHintHeight());
                        if (hintView != null) {
                            hintView.startAnimation(hintAnimation);
                            // The hint fills the bottom hint-height strip of originalRect, the
                            // area the raised target uncovers.
                            hintView.layout(originalRect.left, originalRect.bottom - getHintHeight(), originalRect.right, originalRect.bottom);
                        }
                        hintOffset = getHintHeight();
                    } else {
                        // With originalRect.top 0 and distance -50, the target is laid at 0 and
                        // animated from -50 back to 0.
                        targetAnimation = new TranslateAnimation(0, 0, getTargetView().getTop(), originalRect.top);
                        targetAnimation.setDuration(animDuration);
                        hintAnimation = new TranslateAnimation(0, 0, getTargetView().getTop(), originalRect.top);
                        hintAnimation.setDuration(animDuration);
                        if (time > 0 && distance > 92) {
                            targetAnimation.setStartOffset(time);
                            hintAnimation.setStartOffset(time);
                        }
                        getTargetView().startAnimation(targetAnimation);
                        layoutTarget(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                        if (hintView != null) {
                            hintView.startAnimation(hintAnimation);
                            // The hint goes just below originalRect, where the target covers or
                            // hides it.
                            hintView.layout(originalRect.left, originalRect.bottom, originalRect.right, originalRect.bottom + getHintHeight());
                        }
                        hintOffset = 0;
                    }

                    // Cleared only by targetAnimation's end callback, since hintAnimation has no
                    // listener.
                    animating = true;
                    final boolean hoverHintFinal = hoverHint;
                    // The hint stays visible after the animation only when it hovers.
                    final int hintVisibility = hoverHintFinal ? View.VISIBLE : INVISIBLE;
                    targetAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                            if (hintView != null) {
                                hintView.setVisibility(hintVisibility);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Gesture state is cleared for the next touch, while hintOffset keeps any
                    // hover.
                    atBottom = false;
                    moved = false;
                    downY = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Negative when the finger moves up from where it went down.
                int distanceMove = (int) (ev.getY() - downY);
                // 手指向上滑动但未到底部时不处理
                if (distanceMove < 0 && !updateAtBottom()) {
                    break;
                }

                // When the finger moves down, atBottom still holds the value taken at ACTION_DOWN.
                if (atBottom) {
                    Log.e("swipe", "distanceMove " + distanceMove);
                    // An upward drag, or a downward one from hover: with hintOffset 80 and a 40 px
                    // downward move, offset is 20 - 80 = -60, so the target lowers from -80 to
                    // -60.
                    if (distanceMove < 0 || hintOffset > 0) {
                        int offset = ((int) (distanceMove * dragRatio)) - hintOffset;
                        layoutTarget(originalRect.left, originalRect.top + offset, originalRect.right, originalRect.bottom + offset);
                        if (hintView != null) {
                            hintView.setVisibility(VISIBLE);
                            hintView.layout(originalRect.left, originalRect.bottom + offset, originalRect.right,
                                    originalRect.bottom + offset + getHintHeight());
                        }

                        moved = true;
                        if (listener != null) {
                            // Passes how far the target now sits above originalRect, positive when
                            // pulled up.
                            listener.onSwipe(originalRect.top - getTargetView().getTop());
                        }
                        // Consuming the move keeps the list from scrolling while the whole target
                        // is dragged.
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected int getHintHeight() {
        // Measured height, so it is 0 before the hint's first measure pass.
        return hintView != null ? hintView.getMeasuredHeight() : 0;
    }

    public AbsHintView getHintView() {
        return hintView;
    }

    /**
     * Adds a fresh DefaultLoadingHintView pinned to the bottom at screen width, hidden and idle.
     */
    public void initHintView() {
        hintView = new DefaultLoadingHintView(getContext());
        LayoutParams lp = new LayoutParams(DeviceInfoUtil.getScreenWidth(), LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        hintView.setLayoutParams(lp);
        addView(hintView);
        // Keeps the target drawn above the hint, so the hint shows only where the target has moved
        // away.
        bringChildToFront(getTargetView());
        hintView.setVisibility(INVISIBLE);
        hintView.setLoading(false);
    }

    public void setHintView(AbsHintView hintView) {
        // Replacing with the same instance keeps it in place; a different one removes the old view
        // first.
        if (this.hintView != null && this.hintView != hintView) {
            removeView(this.hintView);
        }
        this.hintView = hintView;
        LayoutParams lp = new LayoutParams(DeviceInfoUtil.getScreenWidth(), LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        hintView.setLayoutParams(lp);
        // Avoids adding a view that is already a child here; adding one that has another parent
        // would throw.
        if (hintView.getParent() != this) {
            addView(hintView);
        }
        bringChildToFront(getTargetView());
        hintView.setVisibility(INVISIBLE);
    }

    private boolean updateAtBottom() {
        // Any target other than a RecyclerView counts as always at the bottom.
        if (footerView instanceof RecyclerView) {
            atBottom = !((RecyclerView) footerView).canScrollVertically(1);
        } else {
            atBottom = true;
        }
        return atBottom;
    }

    public void setOnSwipleLayoutChangeListener(OnSwipeLayoutChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Every constructor calls initViews from the superclass constructor, before subclass field
     * initializers run. DefaultLoadingHintView declares its fields without initializers, so what
     * initViews assigns survives.
     */
    public static abstract class AbsHintView extends FrameLayout {
        public AbsHintView(@NonNull Context context) {
            super(context);
            initViews();
        }

        public AbsHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public AbsHintView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        public abstract void initViews();

        public abstract void setLoading(boolean loading);

        public abstract void setHintText(String text);
    }

    /**
     * Inflates the default loading layout and binds its text, animated image and container views.
     */
    public static class DefaultLoadingHintView extends AbsHintView {
        private TextView hintTextView;
        private ImageView loadingImageView;
        private LinearLayout containerLayout;

        public DefaultLoadingHintView(@NonNull Context context) {
            super(context);
        }

        public DefaultLoadingHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public DefaultLoadingHintView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void initViews() {
            DeviceInfoUtil.getLayoutInflater().inflate(R.layout.default_loading_view, this);
            hintTextView = (TextView) findViewById(R.id.loading_hint);
            loadingImageView = (ImageView) findViewById(R.id.loading_image_view);
            containerLayout = (LinearLayout) findViewById(R.id.container);
            // LayoutParams here is FrameLayout's, matching the container inflated into this
            // FrameLayout.
            LayoutParams lp = (LayoutParams) containerLayout.getLayoutParams();
            // The bottom margin lifts the hint content by the navigation bar height.
            lp.setMargins(0, 0, 0, DeviceInfoUtil.getNavigationBarHeight(getContext()));
        }

        /**
         * true restores the navigation-bar bottom margin and false removes it; setLayoutParams
         * applies the change.
         */
        public void setContainerMargin(boolean isBottom) {
            LayoutParams lp;
            if (isBottom) {
                lp = (LayoutParams) containerLayout.getLayoutParams();
                lp.setMargins(0, 0, 0, DeviceInfoUtil.getNavigationBarHeight(getContext()));
            } else {
                lp = (LayoutParams) containerLayout.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
            }
            containerLayout.setLayoutParams(lp);
        }

        @Override
        public void setLoading(boolean loading) {
            // The image's drawable must be an AnimationDrawable, or this cast throws.
            AnimationDrawable drawable = (AnimationDrawable) loadingImageView.getDrawable();
            if (loading) {
                loadingImageView.setVisibility(VISIBLE);
                drawable.start();
            } else {
                loadingImageView.setVisibility(GONE);
                drawable.stop();
            }
        }

        @Override
        public void setHintText(String hint) {
            hintTextView.setText(hint);
        }
    }

    /**
     * onSwipe gets the upward shift in pixels of the target. The layout calls onLoadMore and
     * onSwipe and never calls onReset itself.
     */
    public interface OnSwipeLayoutChangeListener {
        void onLoadMore();

        void onSwipe(int shift);

        void onReset();
    }
}
