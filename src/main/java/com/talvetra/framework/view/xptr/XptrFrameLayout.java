/*
 * Hosts a header, an optional footer and one content view, and moves the content by a pull
 * position kept in a PtrSlider. Drags, scrollTo animations and layout all work from that position.
 * moveTo shifts the content by the change, places the header and tells the handler chain. State
 * changes go through setState, which fires the chain only on a real change. A refresh stays in
 * REFRESH until refreshComplete animates back to 0, and only then does the state return to INIT.
 */
package com.talvetra.framework.view.xptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.talvetra.framework.view.xptr.footer.XptrFooter;
import com.talvetra.framework.view.xptr.header.XptrHeader;
import com.talvetra.framework.view.xptr.slider.PtrSlider;

/**
 * Pull-to-refresh and load-more around one content view. Pulling down while the content is at its
 * top moves it by what the header's computeTargetY allows; released past the header's keep height
 * the frame refreshes, held open at that height until refreshComplete(). Load-more is started by
 * the owner (startLoadMore) when canLoadMore(). The handler set with setXptrHandler decides whether
 * a refresh or load-more may start and is told when one starts (onRefreshStart, the state telling
 * which) and ends; header and footer hear every state change and move.
 */
public class XptrFrameLayout extends FrameLayout {

    /**
     * WILL_REFRESH marks a drag held at or past the keep height and not yet released; in REFRESH
     * and LOAD_MORE, dispatchTouchEvent passes touches straight through.
     */
    public enum XptrState {
        INIT, WILL_REFRESH, REFRESH, WILL_LOAD_MORE, LOAD_MORE
    }

    /**
     * Length of every scrollTo animation, both opening to the keep height and returning to 0.
     */
    private static final long SCROLL_BACK_MS = 200L;

    private View headerView;
    private View footerView;
    private View contentView;
    private XptrHeader header;
    private XptrFooter footer;
    /**
     * Header and footer UI handlers are registered here so that setState and moveTo reach both
     * through one call.
     */
    private XptrHandlerChain handlers = XptrHandlerChain.createChain();
    private XptrHandlerAdapter xptrHandler;
    private XptrState state = XptrState.INIT;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * Holds the pull position in pixels, with 0 meaning closed, together with the finger's last
     * point and offset.
     */
    private final PtrSlider slider = new PtrSlider();
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private ValueAnimator scroller;

    public XptrFrameLayout(Context context) {
        this(context, null);
    }

    public XptrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XptrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ------------------------------------------------------------ parts

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            addView(view);
        }
    }

    public void setFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        if (view != null) {
            addView(view);
        }
    }

    public void setHeaderUIHandler(XptrHeader handler) {
        if (header != null) {
            // The old header leaves the chain first, so it stops hearing events meant for the new
            // one.
            handlers = XptrHandlerChain.removeHandler(handlers, header);
        }
        header = handler;
        XptrHandlerChain.addHandler(handlers, handler);
    }

    public void setFooterUIHandler(XptrFooter handler) {
        if (footer != null) {
            handlers = XptrHandlerChain.removeHandler(handlers, footer);
        }
        footer = handler;
        XptrHandlerChain.addHandler(handlers, handler);
    }

    public void setXptrHandler(XptrHandlerAdapter handler) {
        xptrHandler = handler;
    }

    /** The first child that is neither header nor footer. */
    public View getContentView() {
        // The cached view is dropped once it has been removed or moved to another parent, and the
        // search runs again; with no such child the result is null.
        if (contentView == null || contentView.getParent() != this) {
            contentView = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // The header is told as well; a header set after this call is not.
        if (header != null) {
            header.setHeaderEnabled(enabled);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (footer != null) {
            footer.setFooterEnabled(enabled);
        }
    }

    // ------------------------------------------------------------ state

    public XptrState getState() {
        return state;
    }

    public void setState(XptrState newState) {
        if (newState == state) {
            return;
        }
        XptrState old = state;
        state = newState;
        handlers.onStateChanged(this, old, newState);
    }

    public boolean canRefresh() {
        View content = getContentView();
        // A handler set with setXptrHandler replaces the default rule entirely instead of adding
        // to it.
        return xptrHandler != null ? xptrHandler.canRefresh(this, content, headerView)
                : XptrChecker.checkCanRefresh(this, content, headerView);
    }

    public boolean canLoadMore() {
        View content = getContentView();
        // When no footer view is set, a footer UI handler that is itself a View stands in, so a
        // footer given only through setFooterUIHandler still counts.
        View footerOrItsView = footerView != null ? footerView : footer instanceof View ? (View) footer : null;
        return xptrHandler != null ? xptrHandler.canLoadMore(this, content, footerOrItsView)
                : XptrChecker.checkCanLoadMore(this, content, footerOrItsView);
    }

    /** Refreshes as if pulled: the header opens at its keep height. */
    public void autoRefresh() {
        // Works only from rest: a running refresh, a load-more or a held drag makes this do
        // nothing.
        if (state != XptrState.INIT || !refreshEnabled) {
            return;
        }
        startRefresh();
    }

    public void startLoadMore() {
        // Unlike autoRefresh, this checks neither the enabled flag nor canLoadMore, and it moves
        // nothing; the footer learns of it only through the state change.
        if (state == XptrState.REFRESH || state == XptrState.LOAD_MORE) {
            return;
        }
        setState(XptrState.LOAD_MORE);
        onRefreshStarted();
        if (xptrHandler != null) {
            xptrHandler.onRefreshStart(this);
        }
    }

    /** Ends a refresh or load-more: the content goes back and the state back to INIT. */
    public void refreshComplete() {
        // The handler hears onRefreshEnd before the content starts back.
        if (state == XptrState.INIT) {
            return;
        }
        onRefreshEnded();
        if (xptrHandler != null) {
            xptrHandler.onRefreshEnd(this);
        }
        scrollTo(0, new Runnable() {
            @Override
            public void run() {
                // INIT is set only when the animation ends, so touches keep passing through and
                // autoRefresh stays blocked while the content slides back.
                setState(XptrState.INIT);
                onRefreshReset();
            }
        });
    }

    private void startRefresh() {
        setState(XptrState.REFRESH);
        // The state is set before the move starts, so listeners hear REFRESH first; with no
        // header, the content goes to 0.
        scrollTo(header == null ? 0 : header.getKeepRefreshHeight(), null);
        onRefreshStarted();
        if (xptrHandler != null) {
            xptrHandler.onRefreshStart(this);
        }
    }

    /** Hooks for subclasses. */
    protected void onRefreshStarted() {
    }

    protected void onRefreshEnded() {
    }

    protected void onRefreshReset() {
    }

    // ------------------------------------------------------------ moving

    private void moveTo(int pos) {
        // Positions are absolute and the content moves by the difference: going from 40 to 100
        // shifts it 60 down, and repeating a position does nothing.
        int delta = pos - slider.getCurrentPos();
        if (delta == 0) {
            return;
        }
        slider.setCurrentPos(pos);
        View content = getContentView();
        if (content != null && (header == null || !header.isPinned(this))) {
            content.offsetTopAndBottom(delta);
        }
        if (header != null) {
            header.layoutAt(this, pos);
        }
        handlers.onPositionChanged(this, delta);
    }

    private void scrollTo(int target, final Runnable end) {
        if (scroller != null) {
            scroller.cancel();
        }
        // The animation starts from the current position, so a release mid-pull or a second call
        // continues from there instead of jumping.
        scroller = ValueAnimator.ofInt(slider.getCurrentPos(), target);
        scroller.setDuration(SCROLL_BACK_MS);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        scroller.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        scroller.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With refresh off, no header, or a refresh or load-more running, touches go straight to
        // the children.
        if (!refreshEnabled || header == null || state == XptrState.REFRESH || state == XptrState.LOAD_MORE) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                slider.setLastPoint(ev.getX(), ev.getY());
                super.dispatchTouchEvent(ev);
                // The down is passed on but reported as consumed, so this view keeps receiving the
                // moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                slider.updateMove(ev.getX(), ev.getY());
                // A pull starts only once the finger is more than touch slop below where it went
                // down, and only if canRefresh allows it.
                if (!dragging && ev.getY() - downY > touchSlop && canRefresh()) {
                    dragging = true;
                    // Children get a cancel so that any press or scroll they began ends; from then
                    // on, the moves stay here.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    int current = slider.getCurrentPos();
                    // The wanted position is the current one plus the slider's offset; the header
                    // may adjust it, and the result is held at or above 0, so dragging up closes
                    // the pull but never goes past it.
                    int target = Math.max(0, header.computeTargetY(this, current, current + (int) slider.getOffsetY()));
                    moveTo(target);
                    // The target > 0 test keeps a pull at 0 out of WILL_REFRESH even with a keep
                    // height of 0; with a keep height of 120, a target of 130 gives WILL_REFRESH
                    // and 90 gives INIT.
                    setState(target >= header.getKeepRefreshHeight() && target > 0 ? XptrState.WILL_REFRESH : XptrState.INIT);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slider.stopMoving();
                if (dragging) {
                    dragging = false;
                    if (state == XptrState.WILL_REFRESH) {
                        startRefresh();
                    } else {
                        scrollTo(0, null);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int pos = slider.getCurrentPos();
        View content = getContentView();
        // super.onLayout puts children back at their normal places, so without this re-offset by
        // the whole position an open pull would be lost.
        if (content != null && pos != 0 && (header == null || !header.isPinned(this))) {
            content.offsetTopAndBottom(pos);
        }
        if (header != null) {
            header.layoutAt(this, pos);
        }
        // The footer is placed only here; moveTo does not move it.
        if (footer != null) {
            footer.layoutAt(this, pos);
        }
    }
}
