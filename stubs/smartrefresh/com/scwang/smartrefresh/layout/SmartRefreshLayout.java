// Stand-in for SmartRefreshLayout (not served by any registry), under the names the app calls:
// a pull-to-refresh and pull-up-to-load-more layout around one content view, with a spinner as
// header and footer.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private final int touchSlop;
    private final int triggerDistance;
    private View content;
    private View header;
    private View footer;
    private OnLoadmoreListener loadmoreListener;
    private OnRefreshListener refreshListener;
    private boolean loadmoreFinished;
    private int state = STATE_IDLE;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = spinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = spinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private View spinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                content = child;
                break;
            }
        }
        if (header != null) {
            header.bringToFront();
        }
        if (footer != null) {
            footer.bringToFront();
        }
    }

    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Null leaves the layout without a footer, and so without load-more. */
    public RefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        if (footer != null) {
            removeView(footer);
        }
        footer = refreshFooter == null ? null : refreshFooter.getView();
        if (footer != null) {
            addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The layout settles at once here, while the library's finishRefresh() holds the header
        // open until about a second has passed since the refresh began.
        if (state == STATE_REFRESHING) {
            settle();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        // The success flag is ignored here, whereas the library has the footer show the result of
        // the load before it closes.
        if (state == STATE_LOADING) {
            settle();
        }
        return this;
    }

    @Override
    public RefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    @Override
    public boolean autoRefresh() {
        if (state != STATE_IDLE || refreshListener == null) {
            return false;
        }
        // The refresh listener runs at once, inside this call; the library first animates the
        // header open, so onRefresh comes later.
        startRefresh();
        return true;
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        loadmoreFinished = false;
        header.setVisibility(VISIBLE);
        offset(triggerDistance);
        refreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        state = STATE_LOADING;
        if (footer != null) {
            footer.setVisibility(VISIBLE);
        }
        offset(-triggerDistance);
        loadmoreListener.onLoadmore(this);
    }

    private void settle() {
        state = STATE_IDLE;
        header.setVisibility(GONE);
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        offset(0);
    }

    private void offset(float y) {
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    private boolean canLoadmore() {
        return loadmoreListener != null && footer != null && !loadmoreFinished;
    }

    /** Whether a drag by dy from the press starts a pull: down at the top, up at the bottom. */
    private boolean startsDrag(float dy) {
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            return true;
        }
        return dy < -touchSlop && canLoadmore() && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null || state != STATE_IDLE) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = startsDrag(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null || state != STATE_IDLE) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a press on a part of the layout that nothing else takes
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = startsDrag(dy);
                }
                if (dragging) {
                    offset(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && dy / 2 >= triggerDistance && refreshListener != null) {
                    startRefresh();
                } else if (dragging && -dy / 2 >= triggerDistance && canLoadmore()) {
                    startLoadmore();
                } else {
                    offset(0);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                offset(0);
                return true;
            default:
                return true;
        }
    }
}
