/*
 * A RecyclerView that keeps running totals of its scroll offsets by adding each onScrolled delta,
 * and passes the vertical total to one optional ScrollYListener. scrollTo is turned into a
 * relative scrollBy from those totals, so the list can still be scrolled to an absolute position.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 记录累计滚动距离，用于竖直滚动事件监听
 */
public class ScrollListenerRecyclerView extends RecyclerView {
    private int scrollX = 0;
    private int scrollY = 0;
    private ScrollYListener scrollListener = null;

    public ScrollListenerRecyclerView(Context context) {
        super(context);
        registerScrollListener();
    }

    public ScrollListenerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        registerScrollListener();
    }

    public ScrollListenerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerScrollListener();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // The difference from the tracked totals becomes a relative scroll. For example, at
        // scrollY 300, scrollTo(0, 100) calls scrollBy(0, -200).
        scrollBy(x - scrollX, y - scrollY);
    }

    private void registerScrollListener() {
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollX += dx;
                // The totals count only reported deltas, so they start at 0 for each new instance.
                scrollY += dy;
                super.onScrolled(recyclerView, dx, dy);
                if (null != scrollListener)
                    scrollListener.onScrollYChanged(scrollY);
            }
        });
    }

    public void setRecyclerScrollListener(ScrollYListener scrollYListener) {
        this.scrollListener = scrollYListener;
    }

    public interface ScrollYListener {
        void onScrollYChanged(int scrollY);
    }
}
