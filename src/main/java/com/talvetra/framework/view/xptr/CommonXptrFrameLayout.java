/*
 * Adds lazily created headers and footers and an automatic load-more trigger to a pull-to-refresh
 * frame layout. Each init method builds its view once and registers it as the refresh UI handler.
 * For MoliveRecyclerView content, initFooter also adds a scroll listener that starts loading more
 * when scrolling stops on the last row. Each refresh start and end posts a check 50 ms later that
 * repeats this last-row test, so loading more can begin without a scroll. A refresh action string
 * set for the next refresh is cleared on reset.
 */
package com.talvetra.framework.view.xptr;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.xptr.footer.GenericFooter;
import com.talvetra.framework.view.xptr.footer.RecyclerFooter;
import com.talvetra.framework.view.xptr.header.EmbedHeaderBarHeader;
import com.talvetra.framework.view.xptr.header.GenericHeader;

public class CommonXptrFrameLayout extends XptrFrameLayout {
    GenericHeader header;
    GenericFooter footer;
    RecyclerFooter recyclerFooter;
    EmbedHeaderBarHeader embedHeaderBarHeader;
    String refreshAction;

    public CommonXptrFrameLayout(Context context) {
        this(context, null);
    }

    public CommonXptrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonXptrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initHeader() {
        if (null == header) {
            header = new GenericHeader(getContext());
            setHeaderView(header);
            setHeaderUIHandler(header);
        }
    }

    /**
     * The footer type is chosen from the content view at call time, so the content must already be
     * in place. The RecyclerFooter is given the recycler and registered only as UI handler, not
     * through setFooterView.
     */
    public void initFooter() {
        View childView = getContentView();
        if (!(childView instanceof MoliveRecyclerView)) {
            if (null == footer) {
                footer = new GenericFooter(getContext());
                setFooterView(footer);
                setFooterUIHandler(footer);
            }
        } else {
            final MoliveRecyclerView recycler = (MoliveRecyclerView) getContentView();
            if (null == recyclerFooter) {
                recyclerFooter = new RecyclerFooter(getContext(), recycler);
                setFooterUIHandler(recyclerFooter);

                // The deprecated setOnScrollListener keeps a single listener, so this replaces any
                // listener set earlier the same way.
                recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // This fires only from the INIT state, once scrolling has settled to idle,
                        // and only if more data can load.
                        if (getState() == XptrState.INIT && newState == RecyclerView.SCROLL_STATE_IDLE && canLoadMore()) {
                            LinearLayoutManager lm = (LinearLayoutManager) recycler.getLayoutManager();
                            // The last index counts wrapped headers and footers: with 10 items, 1
                            // header and 1 footer it is 11. Requiring the first fully visible
                            // position above 0 keeps a list that is still at its top from
                            // triggering. The cast assumes a LinearLayoutManager.
                            if (lm.findLastVisibleItemPosition() == recycler.getAdapter().getItemCount() + recycler.getHeaderViews().size() + recycler.getFooterViews().size() - 1
                                    && lm.findFirstCompletelyVisibleItemPosition() > 0) {
                                // Leaving INIT first makes later idle events fail the state test
                                // until the load finishes.
                                setState(XptrState.LOAD_MORE);
                                startLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }

        }
    }

    public void initEmbedHeaderBarHeader() {
        if (null == embedHeaderBarHeader) {
            embedHeaderBarHeader = new EmbedHeaderBarHeader(getContext());
            setHeaderView(embedHeaderBarHeader);
            setHeaderUIHandler(embedHeaderBarHeader);
        }
    }

    @Override
    protected void onRefreshStarted() {
        super.onRefreshStarted();
        scheduleLoadMoreCheck();
    }

    @Override
    protected void onRefreshEnded() {
        super.onRefreshEnded();
        scheduleLoadMoreCheck();
    }

    public void setNextRefreshAction(String action) {
        refreshAction = action;
    }

    public String getRefreshAction() {
        return refreshAction;
    }

    @Override
    protected void onRefreshReset() {
        super.onRefreshReset();
        // After a reset, getRefreshAction returns an empty string rather than null.
        refreshAction = "";
    }

    private void scheduleLoadMoreCheck() {
        // Removing the pending task first merges quick start and end calls into one check.
        removeCallbacks(loadMoreCheckTask);
        postDelayed(loadMoreCheckTask, 50L);
    }

    private Runnable loadMoreCheckTask = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    private void checkLoadMore() {
        // The check continues only for recycler content whose RecyclerFooter exists, meaning
        // initFooter ran on its recycler branch.
        if (getContentView() == null) return;
        if (getContentView() instanceof MoliveRecyclerView) {
            if (recyclerFooter == null || !(recyclerFooter instanceof RecyclerFooter)) return;
        } else {
            return;
        }

        if (!canLoadMore()) return;

        final MoliveRecyclerView recycler = (MoliveRecyclerView) getContentView();
        // Unlike the scroll listener, this test runs in any state other than an active or pending
        // refresh or load-more.
        if (getState() == XptrState.REFRESH
                || getState() == XptrState.WILL_REFRESH
                || getState() == XptrState.LOAD_MORE
                || getState() == XptrState.WILL_LOAD_MORE) {
            return;
        }

        // Start loading more when the last item is visible and the list is scrolled past its first item
        LinearLayoutManager lm = (LinearLayoutManager) recycler.getLayoutManager();
        if (lm.findLastVisibleItemPosition() == recycler.getAdapter().getItemCount()
                + recycler.getHeaderViews().size()
                + recycler.getFooterViews().size() - 1
                && lm.findFirstCompletelyVisibleItemPosition() > 0) {
            setState(XptrState.LOAD_MORE);
            startLoadMore();
        }
    }
}
