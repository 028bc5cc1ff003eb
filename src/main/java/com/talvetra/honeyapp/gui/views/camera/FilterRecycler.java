/*
 * Shows preset filters as a horizontal strip of names, and treats the item that EdgeSnapHelper
 * snaps to as the chosen filter. On every scroll step updateCenterItem highlights the snapped item
 * and stores its position in centerIndex. It reports that item to FilterSelectedListener when it
 * is new, the rate limit has passed and no programmatic scroll is running, or when the item is at
 * either end of the list. When scrolling stops, the scroll listener reports centerIndex again if
 * it still differs from currentIndex, which catches changes the rate limit held back.
 * scrollToFilter turns text widths into pixel distances through getItemOffset. Both scroll
 * callbacks and the public methods share currentIndex, centerIndex, lastSwitchTime and
 * programmaticScroll.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.camera.snap.EdgeSnapHelper;
import com.talvetra.honeyapp.media.filter.FilterChainBuilder;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.mdlog.MDLog;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

public class FilterRecycler extends MoliveRecyclerView {
    private EdgeSnapHelper centerSnapHelper;
    private FilterAdapter adapter;
    /**
     * Index of the last reported filter; centerIndex is the snapped item, which can be ahead of it
     * while scrolling.
     */
    private int currentIndex;
    private int centerIndex;
    private FilterRecycler.FilterSelectedListener filterSelectedListener;
    private FilterChangeListener filterChangeListener;
    /**
     * Time of the last report in ms. With switchIntervalMs it limits reports during a scroll to
     * one per second, except at the two ends of the list.
     */
    private long lastSwitchTime;
    private long switchIntervalMs;
    /**
     * Set by scrollToFilter to hold back mid-scroll reports of interior items. It is cleared on
     * scroll idle when a selection listener is set, and right after an instant scroll.
     */
    private boolean programmaticScroll;
    /**
     * Multiplies the horizontal fling velocity; for example 3000 px/s becomes 900 px/s, so a fling
     * passes fewer filters.
     */
    private float flingScale;
    private Runnable pendingRunnable;
    private TaggedLogger viewHelper;
    public boolean showText;

    public FilterRecycler(Context context) {
        super(context);
        this.currentIndex = 0;
        this.centerIndex = 0;
        this.filterSelectedListener = null;
        this.lastSwitchTime = 0L;
        this.switchIntervalMs = 1000L;
        this.programmaticScroll = false;
        this.flingScale = 0.3F;
        this.viewHelper = new TaggedLogger(this);
        this.showText = false;
        this.initialize();
    }

    public FilterRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.currentIndex = 0;
        this.centerIndex = 0;
        this.filterSelectedListener = null;
        this.lastSwitchTime = 0L;
        this.switchIntervalMs = 1000L;
        this.programmaticScroll = false;
        this.flingScale = 0.3F;
        this.viewHelper = new TaggedLogger(this);
        this.showText = false;
        this.initialize();
    }

    private void initialize() {
        this.setupRecycler();
    }

    public void notifyFilterChanged() {
        if(this.adapter != null) {
            MDLog.d("CopyAssetsToApp", "notifyFilterChanged");
            // Replaces the adapter's items with a fresh preset list, so names that were added or
            // renamed show up.
            this.adapter.setData(FilterManager.getInstance().getPresetFilters(this.getContext()));
        }
    }

    public void setupRecycler() {
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        this.adapter = new FilterRecycler.FilterAdapter();
        this.setAdapter(this.adapter);
        this.adapter.setRecyclerView(this);
        // false keeps the order unreversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(linearLayoutManager);
        // The items come from the same FilterManager list that getItemOffset measures, so scroll
        // distances match what is displayed.
        this.adapter.setData(FilterManager.getInstance().getPresetFilters(this.getContext()));
        this.centerSnapHelper = new EdgeSnapHelper();
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only once scrolling has settled and there is at least one item.
                if(newState == SCROLL_STATE_IDLE && FilterRecycler.this.adapter.getItemCount() != 0) {
                    // The end checks make a settle on the first or last item report again even
                    // when that item is already current.
                    if(FilterRecycler.this.centerIndex != FilterRecycler.this.currentIndex || FilterRecycler.this.centerIndex == 0 || FilterRecycler.this.centerIndex == FilterRecycler.this.getAdapter().getItemCount() - 1) {
                        FilterRecycler.this.currentIndex = FilterRecycler.this.centerIndex;
                        // Resets the rate-limit clock, so the next report during a scroll must
                        // wait a full interval.
                        FilterRecycler.this.lastSwitchTime = System.currentTimeMillis();
                        FilterChainBuilder filter = FilterRecycler.this.adapter.getItemAt(FilterRecycler.this.currentIndex);
                        if(FilterRecycler.this.filterSelectedListener != null) {
                            FilterRecycler.this.filterSelectedListener.onFilterSelected(FilterRecycler.this.currentIndex, filter);
                            FilterRecycler.this.programmaticScroll = false;
                        }

                        if(FilterRecycler.this.filterChangeListener != null) {
                            FilterRecycler.this.filterChangeListener.onFilterChanged(filter.getFilterName());
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FilterRecycler.this.updateCenterItem();
            }
        });
        // Attached after the scroll listener is added; findSnapView in updateCenterItem relies on
        // this helper.
        this.centerSnapHelper.attachToRecyclerView(this);
    }

    // Highlights the snapped child and, rate-limited, reports it as the selected filter.
    private void updateCenterItem() {
        // If finding the snap view or getting a holder throws, the error is logged and the rest of
        // this pass is skipped.
        try {
            View v = this.centerSnapHelper.findSnapView(this.getLayoutManager());
            FilterRecycler.FilterViewHolder holder = (FilterRecycler.FilterViewHolder)this.getChildViewHolder(v);
            holder.setSelectedState(true);
            this.centerIndex = holder.getAdapterPosition();
            // && binds tighter than ||, so the end positions skip both the rate limit and the
            // programmatic-scroll check. Example: moving from index 2 to 3 only 400 ms after the
            // last switch reports nothing, while resting on index 0 reports on every scroll step.
            if(this.centerIndex != this.currentIndex && System.currentTimeMillis() - this.lastSwitchTime >= this.switchIntervalMs && !this.programmaticScroll || this.centerIndex == 0 || this.centerIndex == this.getAdapter().getItemCount() - 1) {
                this.lastSwitchTime = System.currentTimeMillis();
                this.currentIndex = this.centerIndex;
                FilterChainBuilder filter = this.adapter.getItemAt(this.currentIndex);
                if(this.filterSelectedListener != null) {
                    this.filterSelectedListener.onFilterSelected(this.currentIndex, filter);
                }
            }

            int length = this.getChildCount();

            // Dims every visible child except the snapped one. For the snapped child, the change
            // listener gets the name of currentIndex, not centerIndex, on every scroll step.
            for(int i = 0; i < length; ++i) {
                View child = this.getChildAt(i);
                if(child != v) {
                    FilterRecycler.FilterViewHolder childHolder = (FilterRecycler.FilterViewHolder)this.getChildViewHolder(child);
                    childHolder.setSelectedState(false);
                } else if(this.filterChangeListener != null) {
                    FilterChainBuilder filter = this.adapter.getItemAt(this.currentIndex);
                    this.filterChangeListener.onFilterChanged(filter.getFilterName());
                }
            }
        } catch (Exception e) {
            TaggedLogger.getInstance().error("onScrolled", e);
        }

    }

    public int getCenterIndex() {
        return this.centerIndex;
    }

    // Horizontal distance from the first item's center to the center of the item at index.
    private int getItemOffset(int index) {
        // Recursive, one level per index. Each step adds the average of two neighbouring measured
        // widths, which is the distance between their centers. Example: widths 100, 140 and 120
        // give offset(1) = 120 and offset(2) = 120 + 130 = 250.
        if(index <= 0) {
            return 0;
        } else {
            String currentName = FilterManager.getInstance().getPresetFilters(this.getContext()).get(index).getFilterName();
            String prevName = FilterManager.getInstance().getPresetFilters(this.getContext()).get(index - 1).getFilterName();
            int currentItemWidth = (FilterRecycler.FilterViewHolder.measureTextWidth(currentName) + FilterRecycler.FilterViewHolder.measureTextWidth(prevName)) / 2;
            return this.getItemOffset(index - 1) + currentItemWidth;
        }
    }

    public void scrollToFilter(int filterIndex, boolean smooth) {
        if(this.getAdapter() != null) {
            // Set before stopScroll and the new scroll, so the scroll steps that follow do not
            // report the items passed on the way.
            this.programmaticScroll = true;
            this.stopScroll();
            if(smooth) {
                // The distance is measured from currentIndex, so the move is only accurate when
                // currentIndex matches the item now centered.
                if(filterIndex == this.getAdapter().getItemCount() - 1) {
                    // For the last item, 100 px more is added toward the end of the list; for the
                    // first item, 100 px is taken off toward the start.
                    this.smoothScrollBy(this.getItemOffset(filterIndex) - this.getItemOffset(this.currentIndex) + 100, 0);
                } else if(filterIndex == 0) {
                    this.smoothScrollBy(this.getItemOffset(filterIndex) - this.getItemOffset(this.currentIndex) - 100, 0);
                } else {
                    this.smoothScrollBy(this.getItemOffset(filterIndex) - this.getItemOffset(this.currentIndex), 0);
                }
            } else if(filterIndex == this.getAdapter().getItemCount() - 1) {
                this.scrollBy(this.getItemOffset(filterIndex) - this.getItemOffset(this.currentIndex) + 100, 0);
            } else if(filterIndex == 0) {
                this.scrollBy(this.getItemOffset(filterIndex) - this.getItemOffset(this.currentIndex) - 100, 0);
            } else {
                this.scrollBy(this.getItemOffset(filterIndex) - this.getItemOffset(this.currentIndex), 0);
            }

            if(!smooth) {
                // An instant scrollBy has already run its scroll callbacks, so the flag can be
                // cleared here. A smooth scroll keeps it set until scrolling goes idle.
                this.programmaticScroll = false;
            }

            // Updated right away, before a smooth scroll finishes, so getCurrentFilterIndex
            // already returns the target.
            this.currentIndex = filterIndex;
        }

    }

    public void resetScroll() {
        this.scrollTo(0, 0);
        // Only currentIndex is reset; centerIndex is updated by the next scroll callback.
        this.currentIndex = 0;
    }

    public void setShowText(boolean show) {
        this.showText = show;
        this.adapter.setShowText(show);
        // Rebinds every row, so names that are already on screen change visibility too.
        this.adapter.notifyDataSetChanged();
    }

    // Damp horizontal flings.
    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int)((float)velocityX * this.flingScale), velocityY);
    }

    public void setOnFilterSelectedListener(FilterRecycler.FilterSelectedListener filterSelectedListener) {
        this.filterSelectedListener = filterSelectedListener;
    }

    public int getCurrentFilterIndex() {
        return this.currentIndex;
    }

    public void setOnFilterChangeListener(FilterChangeListener listener) {
        this.filterChangeListener = listener;
    }

    public interface FilterChangeListener {
        void onFilterChanged(String filterName);
    }

    public interface FilterSelectedListener {
        void onFilterSelected(int index, FilterChainBuilder filter);
    }

    public static class FilterAdapter extends BaseRecyclerAdapter<FilterChainBuilder> {
        protected RecyclerView recyclerView;
        /**
         * Starts as true, unlike FilterRecycler.showText, until setShowText changes it.
         */
        private boolean showText = true;

        public FilterAdapter() {
        }

        public void setShowText(boolean show) {
            this.showText = show;
        }

        /**
         * Must be set before any bind, because onBindViewHolder reads this recycler's layout
         * manager.
         */
        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return FilterRecycler.FilterViewHolder.create(parent, this.recyclerView, this.showText);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The first items are bound while the recycler is measured, before the view has its
            // width; the layout manager already has it.
            ((FilterRecycler.FilterViewHolder)holder).bindFilter(position, this.getItemAt(position), this.recyclerView.getLayoutManager().getWidth(), this.getItemCount(), this.showText);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private RecyclerView recycler;
        private FrameLayout.LayoutParams layoutParams;
        private boolean selected = false;

        /**
         * Text width at 17dp plus 15dp on each side. For example, 60 px of text at 3x density
         * gives 60 + 2 * 45 = 150 px.
         */
        public static int measureTextWidth(String text) {
            return TextMeasure.measureTextWidth(text, DeviceInfoUtil.dipToPx(17.0F)) + DeviceInfoUtil.dipToPx(15.0F) * 2;
        }

        public static FilterViewHolder create(View parent, RecyclerView recycler, boolean showText) {
            FrameLayout layout = new FrameLayout(parent.getContext());
            // Each row is a 24dp-high FrameLayout that wraps its single name view.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceInfoUtil.dipToPx(24.0F));
            layout.setLayoutParams(layoutParams);
            return new FilterRecycler.FilterViewHolder(layout, recycler, showText);
        }

        public FilterViewHolder(View itemView, RecyclerView recycler, boolean showText) {
            super(itemView);
            this.recycler = recycler;
            this.nameView = new TextView(itemView.getContext());
            this.nameView.setTextSize(17.0F);
            this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // These 15dp margins are only initial values; bindFilter overwrites both on every
            // bind.
            this.layoutParams.leftMargin = DeviceInfoUtil.dipToPx(15.0F);
            this.layoutParams.rightMargin = DeviceInfoUtil.dipToPx(15.0F);
            this.layoutParams.gravity = Gravity.CENTER_VERTICAL;
            this.nameView.setLayoutParams(this.layoutParams);
            this.nameView.setTextColor(Color.WHITE);
            this.nameView.setShadowLayer(15.0F, 0.0F, 3.0F, recycler.getResources().getColor(R.color.text_shadow_color));
            ((ViewGroup)itemView).addView(this.nameView);
            this.nameView.setVisibility(showText? View.VISIBLE : View.INVISIBLE);
        }

        public void bindFilter(int index, FilterChainBuilder filter, int recyclerWidth, int itemCount, boolean showText) {
            this.nameView.setText(filter.getFilterName());
            int currentItemWidth = measureTextWidth(filter.getFilterName());
            // The width already includes the side padding from measureTextWidth, and the text is
            // centered inside it.
            this.layoutParams.width = currentItemWidth;
            this.nameView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Pad the first and last items so they can be centered in the list.
            if(index == 0) {
                // Example: a recyclerWidth of 1080 and a width of 150 give a leftMargin of 465,
                // which puts the first item's center at 540 when the list is scrolled to the
                // start. With a single item, only this branch runs and only the left side is
                // padded.
                this.layoutParams.leftMargin = recyclerWidth / 2 - this.layoutParams.width / 2;
                this.layoutParams.rightMargin = 0;
            } else if(index == itemCount - 1) {
                this.layoutParams.rightMargin = recyclerWidth / 2 - this.layoutParams.width / 2;
                this.layoutParams.leftMargin = 0;
            } else {
                this.layoutParams.leftMargin = 0;
                this.layoutParams.rightMargin = 0;
            }

            // Every bind starts dimmed; updateCenterItem raises the snapped item to full alpha on
            // the next scroll step.
            this.nameView.setAlpha(0.4F);
            this.nameView.setVisibility(showText? View.VISIBLE : View.INVISIBLE);
        }

        public void setSelectedState(boolean selected) {
            if(selected) {
                this.nameView.setAlpha(1.0F);
            } else {
                this.nameView.setAlpha(0.4F);
            }

        }
    }
}
