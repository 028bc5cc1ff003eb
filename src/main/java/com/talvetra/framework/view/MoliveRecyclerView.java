/*
 * RecyclerView that wraps any adapter passed to setAdapter in HeaderFooterAdapter. The wrapper
 * shows rows in this order: headers, then the wrapped items (or one empty-view row when there are
 * none), then footers. Fixed rows get negative view types made from the three base constants plus
 * their list index. The wrapper shifts positions and some change notifications from the inner
 * adapter by the header count. RecyclerView itself sees only the wrapper, while getAdapter hands
 * back the inner adapter. MoliveGridLayoutManager reads the same wrapper to give fixed rows a full
 * row. Visible ViewHolders implementing ScrollInterceptor may veto scroll requests, and an
 * optional TouchInterceptor may swallow touches.
 */
package com.talvetra.framework.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.framework.R;

import java.util.ArrayList;

/**
 * a enhanced RecyclerView enables user add header or/and footer view and an empty view
 */
public class MoliveRecyclerView extends RecyclerView {
    /**
     * Header types run upward from -10000 by index and footer types upward from -20000, so the
     * wrapped adapter's own view types must stay outside these ranges and away from -30000, or its
     * rows are taken for fixed views.
     */
    public static int HEADER_VIEW_TYPE_BASE = -10000;
    public static int FOOTER_VIEW_TYPE_BASE = -20000;
    public static int EMPTY_VIEW_TYPE = -30000;
    HeaderFooterAdapter wrapperAdapter;
    /**
     * Controls only the empty view's visibility; the empty row is counted in getItemCount whether
     * it is visible or not.
     */
    boolean autoShowEmptyView;

    public MoliveRecyclerView(Context context) {
        this(context, null, 0);
    }

    public MoliveRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoliveRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default background is applied only when none came from attributes.
        if(getBackground() == null) {
            setBackgroundResource(R.color.hani_c24);
        }
        wrapperAdapter = new HeaderFooterAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // RecyclerView always holds the wrapper; the inner adapter is swapped inside it, which
        // also moves the data observer to the new adapter.
        wrapperAdapter.setWrappedAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public Adapter getAdapter() {
        // Callers get the inner adapter, whose position 0 sits after all headers in the list.
        return wrapperAdapter.getWrappedAdapter();
    }

    public void setEmptyView(View emptyView) {
        wrapperAdapter.setEmptyView(emptyView);
        // Visibility follows autoShowEmptyView as it stands now; a later setAutoShowEmptyView call
        // updates it.
        if (emptyView != null) {
            emptyView.setVisibility(autoShowEmptyView ? VISIBLE : GONE);
        }
    }

    public void setAutoShowEmptyView(boolean emptyViewManager) {
        this.autoShowEmptyView = emptyViewManager;
        if (wrapperAdapter.emptyView != null) {
            wrapperAdapter.emptyView.setVisibility(autoShowEmptyView ? VISIBLE : GONE);
        }
    }

    public void addHeaderView(View headerView) {
        wrapperAdapter.addHeaderView(headerView);
        // A full refresh is used because every wrapped and footer position shifts when a header is
        // added.
        wrapperAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View footerView) {
        wrapperAdapter.addFooterView(footerView);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list; changing it directly skips the notifyDataSetChanged that the add and
     * remove methods perform.
     */
    public ArrayList<View> getHeaderViews() {
        return wrapperAdapter.headerViews;
    }

    public ArrayList<View> getFooterViews() {
        return wrapperAdapter.footerViews;
    }

    public View getEmptyView(){
        return wrapperAdapter.emptyView;
    }

    public void removeHeaderView(View headerView) {
        // Header view types come from list indices, so a removal renumbers the later headers and
        // needs the full refresh.
        wrapperAdapter.headerViews.remove(headerView);
        wrapperAdapter.notifyDataSetChanged();
    }

    public void removeFooterView(View footerView) {
        wrapperAdapter.footerViews.remove(footerView);
        wrapperAdapter.notifyDataSetChanged();
    }

    public void clearFooterViews() {
        wrapperAdapter.footerViews.clear();
        wrapperAdapter.notifyDataSetChanged();
    }

    private TouchInterceptor touchInterceptor;

    public void setDispatchTouchEvent(TouchInterceptor dispatchTouchEvent) {
        touchInterceptor = dispatchTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(touchInterceptor != null) {
            // A true result consumes the event before RecyclerView or its children see it.
            if (touchInterceptor.onInterceptTouch(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public CommonEmptyView createEmptyView() {
        CommonEmptyView v = new CommonEmptyView(getContext());
        int height = getMeasuredHeight();
        // When the view is not yet measured, measure(0, 0) runs a pass with unspecified size
        // specs.
        if (height == 0) {
            measure(0, 0);
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Unlike setEmptyView, this ignores autoShowEmptyView and always starts hidden.
        v.setVisibility(GONE);
        wrapperAdapter.setEmptyView(v);
        return v;
    }

    /**
     * Holder for header, footer and empty rows; the wrapper never binds data to it.
     */
    public class FixedViewHolder extends ViewHolder {

        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface TouchInterceptor {
        boolean onInterceptTouch(MotionEvent event);
    }

    /**
     * Implemented by a ViewHolder rather than the adapter; interceptScroll asks only the holders
     * of currently attached children.
     */
    public interface ScrollInterceptor {
        /**
         * when recyclerView call scrollToPosition or smoothScrollToPosition.
         */
        boolean interceptScroll(RecyclerView recycler, int position, boolean smooth);
    }

    @Override
    public void scrollToPosition(int position) {
        // The position is a wrapper position and counts headers.
        if (!interceptScroll(position, false)) {
            super.scrollToPosition(position);
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (!interceptScroll(position, true)) {
            super.smoothScrollToPosition(position);
        }
    }

    protected boolean interceptScroll(int position, boolean smooth) {
        int interceptCount = 0;
        try {
            // Every attached child's holder is asked with no early exit, so each interceptor sees
            // the request even after one has vetoed it.
            for (int idx = 0; idx < getChildCount(); idx++) {
                View child = getChildAt(idx);
                RecyclerView.ViewHolder holder = findContainingViewHolder(child);
                if (holder instanceof ScrollInterceptor && ((ScrollInterceptor) holder).interceptScroll(this, position, smooth)) {
                    interceptCount++;
                }
            }
        } catch (Exception e) {
            // not a big deal.
        }
        // An exception ends the loop early, and the vetoes counted up to then decide the result.
        return interceptCount > 0;
    }

    public static class MoliveGridLayoutManager extends GridLayoutManager {
        /**
         * Set only on attach to a MoliveRecyclerView and cleared on detach; while it is null,
         * every row uses the user lookup or span 1.
         */
        MoliveRecyclerView recyclerView;
        SpanSizeLookup userSpanSizeLookup;
        SpanSizeLookup headerFooterSpanLookup = new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(recyclerView != null) {
                    int viewType = recyclerView.wrapperAdapter.getItemViewType(position);
                    // The empty view, every header and every footer take a full row.
                    // Other rows use the user's lookup, or 1 if none is set.
                    if (viewType == EMPTY_VIEW_TYPE || recyclerView.wrapperAdapter.isHeaderViewType(viewType) || recyclerView.wrapperAdapter.isFooterViewType(viewType)) {
                        // A full row equals the span count, for example 3 with a spanCount of 3.
                        return getSpanCount();
                    }
                }
                // The user lookup gets the wrapper position including headers; with two headers,
                // the first wrapped item arrives as position 2.
                return userSpanSizeLookup != null ? userSpanSizeLookup.getSpanSize(position) : 1;
            }
        };

        public MoliveGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            installSpanSizeLookup();
        }

        public MoliveGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
            installSpanSizeLookup();
        }

        public MoliveGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            installSpanSizeLookup();
        }

        protected void installSpanSizeLookup() {
            // Goes to super so the field is not stored into userSpanSizeLookup, which would make
            // the lookup delegate to itself endlessly; headerFooterSpanLookup is already set
            // because field initializers run right after the super constructor call.
            super.setSpanSizeLookup(headerFooterSpanLookup);
        }

        @Override
        public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
            // The user's lookup is kept for delegation while the wrapper lookup stays installed.
            userSpanSizeLookup = spanSizeLookup;
            super.setSpanSizeLookup(headerFooterSpanLookup);
        }

        @Override
        public void onAttachedToWindow(RecyclerView view) {
            super.onAttachedToWindow(view);
            if(view != null && view instanceof MoliveRecyclerView) {
                this.recyclerView = (MoliveRecyclerView) view;
            }
        }

        @Override
        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) {
            super.onDetachedFromWindow(view, recycler);
            recyclerView = null;
        }
    }

    public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Adapter wrappedAdapter;
        private ArrayList<View> headerViews = new ArrayList<>();
        private ArrayList<View> footerViews = new ArrayList<>();
        private View emptyView;

        /**
         * Passes the inner adapter's change notifications on to this wrapper.
         */
        AdapterDataObserver wrappedObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Inserted and removed ranges are shifted by the header count; with 2 headers, an
                // insert at inner position 0 is announced at position 2.
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isHeaderViewType(viewType)) {
                // The header index is the type minus the base; type -9998 maps to
                // headerViews.get(2).
                View headerView = headerViews.get(viewType - HEADER_VIEW_TYPE_BASE);
                return new FixedViewHolder(headerView);
            } else if (isFooterViewType(viewType)) {
                View footerView = footerViews.get(viewType - FOOTER_VIEW_TYPE_BASE);
                return new FixedViewHolder(footerView);
            } else if (isEmptyViewType(viewType)) {
                return new FixedViewHolder(emptyView);
            } else {
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // Fixed rows are bound to nothing; inner items get their position minus the header
            // count.
            if (!isHeaderViewType(type) && !isFooterViewType(type) && !isEmptyViewType(type) && wrappedAdapter != null) {
                wrappedAdapter.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        @Override
        public int getItemCount() {
            int count;
            if (wrappedAdapter == null) {
                count = 0;
            } else {
                count = wrappedAdapter.getItemCount();
            }
            // The empty row counts only when the inner adapter has no items; 1 header, 0 items, an
            // empty view and 2 footers give 1 + 1 + 2 = 4, while 5 items give 1 + 5 + 2 = 8.
            int emptyCount = emptyView != null ? 1 : 0;
            if(count == 0) {
                count = emptyCount;
            }
            return headerViews.size() + count + footerViews.size();
        }

        public boolean isHeaderViewType(int viewType) {
            // True for types from the base up to, but not including, the base plus the header
            // count; with 3 headers that is -10000 to -9998.
            return viewType >= HEADER_VIEW_TYPE_BASE && viewType - HEADER_VIEW_TYPE_BASE < headerViews.size();
        }

        public boolean isFooterViewType(int viewType) {
            // Same check against the footer base and the footer count.
            return viewType >= FOOTER_VIEW_TYPE_BASE && viewType - FOOTER_VIEW_TYPE_BASE < footerViews.size();
        }

        public boolean isEmptyViewType(int viewType) {
            return viewType == EMPTY_VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return HEADER_VIEW_TYPE_BASE + position;
            } else if (getItemCount() - position <= footerViews.size()) {
                return FOOTER_VIEW_TYPE_BASE + (footerViews.size() - (getItemCount() - position));
            } else {
                // A middle row is the empty row when the inner adapter is null or empty; otherwise
                // it is the inner type at the position minus the header count.
                return wrappedAdapter == null || wrappedAdapter.getItemCount() == 0 ? EMPTY_VIEW_TYPE : wrappedAdapter.getItemViewType(position - headerViews.size());
            }
        }

        public void setWrappedAdapter(Adapter wrappedAdapter) {
            if(this.wrappedAdapter != null) {
                // Unregistering from the old adapter stops its notifications from reaching this
                // wrapper.
                this.wrappedAdapter.unregisterAdapterDataObserver(wrappedObserver);
            }
            this.wrappedAdapter = wrappedAdapter;
            // A null adapter is allowed and is simply not registered.
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.registerAdapterDataObserver(wrappedObserver);
            }
        }

        public Adapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        public void setEmptyView(View emptyView) {
            // Sends no notification; the new row count shows only after the next refresh.
            this.emptyView = emptyView;
        }

        public void addHeaderView(View headview) {
            // Only views without layout params get full width and wrapped height; existing params
            // are kept.
            if(headview.getLayoutParams() == null) {
                headview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Appended, so its index and view type follow the headers already present.
            headerViews.add(headview);
        }

        public void addFooterView(View footerView) {
            if(footerView.getLayoutParams() == null) {
                footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            footerViews.add(footerView);
        }
    }

    public void notifyFooterChanged() {
        if (wrapperAdapter != null) {
            if (getFooterViews() != null) {
                // With 8 rows and 2 footers the range starts at 8 - 2 = 6 and covers 2 rows;
                // nothing is sent when there are no footers or no inner adapter.
                if (!getFooterViews().isEmpty() && getAdapter() != null) {
                    // The footer range is the last rows of the list.
                    wrapperAdapter.notifyItemRangeChanged(wrapperAdapter.getItemCount() - getFooterViews().size(), getFooterViews().size());
                }
            }
        }
    }
}
