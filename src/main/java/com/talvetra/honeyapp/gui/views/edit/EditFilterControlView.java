/*
 * Builds the edit-screen filter chooser: the inherited filter recycler, plus a horizontal row of
 * dots with one dot per preset filter. When the filter recycler stops, or its centre item changes
 * while it scrolls, the dot row scrolls so the dot for the centre filter lines up. Dots then fade
 * by their distance from that dot. The dot row's position is tracked in scrollOffset by summing
 * scroll deltas, and each scroll target is the index times a fixed item width minus that offset.
 * pointIndicatorRecycler and indicatorAdapter are only assigned in setupViews. Single taps run a
 * caller-supplied Runnable, and flings go to the inherited fling handling.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.camera.AbsFilterControlView;
import com.talvetra.honeyapp.gui.views.camera.FilterRecycler;
import com.talvetra.honeyapp.media.filter.FilterManager;

public class EditFilterControlView extends AbsFilterControlView {


    /**
     * Run on each single tap; while null, taps are still consumed but do nothing.
     */
    private Runnable singleTapAction;
    /**
     * Centre index of the filter recycler last synced to the dots; starting at -1 makes the first
     * onScrolled always sync.
     */
    private int lastCenterIndex = -1;

    private MoliveRecyclerView pointIndicatorRecycler;
    private FilterAdapter indicatorAdapter;
    private View maskView;

    /**
     * Horizontal scroll of the dot row in px, summed from its onScrolled dx; it is only correct if
     * the row starts at 0 and every scroll of the row reports through that listener.
     */
    private int scrollOffset = 0;
    public EditFilterControlView(@NonNull Context context) {
        super(context);
    }

    public EditFilterControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditFilterControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @RequiresApi(api = 23)
    protected void setupViews() {
        // The parent's setup runs first because the listener below is added to recycler.
        super.setupViews();
        pointIndicatorRecycler = (MoliveRecyclerView) findViewById(R.id.point_indicator_recycler);
        maskView = findViewById(R.id.mask);
        // swallow clicks on the mask
        maskView.setOnClickListener(v -> {
        });

        indicatorAdapter = new FilterAdapter(getContext());
        // The adapter is given the dot row so onBindViewHolder can read its width for the edge-dot
        // margins.
        indicatorAdapter.setRecyclerView(pointIndicatorRecycler);
        pointIndicatorRecycler.setAdapter(indicatorAdapter);
        pointIndicatorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        pointIndicatorRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
            }
        });

        // Snaps the dot row to the nearest dot after the user flings the row itself.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(pointIndicatorRecycler);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Syncing happens only once the filter recycler has settled, so the centre index
                // is final.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int filterIndex = recycler.getCenterIndex();
                    pointIndicatorRecycler.stopScroll();
                    // The first and last dots carry half-width outer margins from bindPosition, so
                    // index times item width does not reach them; scrolling to the position puts
                    // them in view instead.
                    if (filterIndex == 0) {
                        pointIndicatorRecycler.smoothScrollToPosition(0);
                    } else if (filterIndex == recycler.getAdapter().getItemCount() - 1) {
                        pointIndicatorRecycler.smoothScrollToPosition(filterIndex);
                    } else {
                        // Middle dots are all 16dp wide, so the target is a plain multiple: with
                        // 16dp = 48px, index 5 and scrollOffset 144 give a scroll of 240 - 144 =
                        // 96px.
                        pointIndicatorRecycler.smoothScrollBy(getItemWidth() * filterIndex - scrollOffset, 0);
                    }
                    highlightItemAt(filterIndex);
                    // Recording the index stops onScrolled from syncing again for the same centre
                    // item.
                    lastCenterIndex = recycler.getCenterIndex();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // During a scroll the row is only moved when the centre item changes, not on every
                // pixel of movement.
                if (lastCenterIndex != recycler.getCenterIndex()) {
                    // Stopping first cancels any earlier smooth scroll, so its remaining distance
                    // is not added on top of this one.
                    pointIndicatorRecycler.stopScroll();
                    pointIndicatorRecycler.smoothScrollBy(getItemWidth() * recycler.getCenterIndex() - scrollOffset, 0);
                    highlightItemAt(recycler.getCenterIndex());
                    lastCenterIndex = recycler.getCenterIndex();
                }
            }
        });

    }


    @Override
    public void selectFilter(int index, boolean notifyRecycler, boolean smooth) {
        // Smooth selections are left to the scroll listeners above, which sync the dots once the
        // recycler moves.
        super.selectFilter(index, notifyRecycler, smooth);
        if (!smooth) {
            try {
                pointIndicatorRecycler.stopScroll();
                // An immediate scrollBy keeps the dots in step with a jump that produces no
                // gradual scroll; any exception here is only logged.
                pointIndicatorRecycler.scrollBy(getItemWidth() * index - scrollOffset, 0);
                highlightItemAt(recycler.getCenterIndex());
                lastCenterIndex = index;
            } catch (Exception e) {
                TaggedLogger.getDefault().error("sth went wrong", e);
            }
        }

    }

    /**
     * Only dots attached to the row are updated; dots bound later start at 0.1 from bindPosition.
     * Example: selected 3 gives dot 3 alpha 1, dots 2 and 4 alpha 0.4, and dots 1 and 5 alpha 0.1.
     */
    private void highlightItemAt(int selectedPosition) {
        for (int i = 0; i < pointIndicatorRecycler.getChildCount(); i++) {
            View v = pointIndicatorRecycler.getChildAt(i);
            IndicatorHolder holder = (IndicatorHolder) pointIndicatorRecycler.getChildViewHolder(v);
            int adapterPosition = pointIndicatorRecycler.getLayoutManager().getPosition(v);
            int distance = Math.abs(adapterPosition - selectedPosition);
            if (distance == 0) {
                holder.setItemAlpha(1.f);
            } else if (distance == 1) {
                holder.setItemAlpha(0.4f);
            } else {
                holder.setItemAlpha(0.1f);
            }
        }
    }

    @Override
    protected GestureDetector createGestureDetector() {
        return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                super.onSingleTapUp(e);
                if (singleTapAction != null) {
                    singleTapAction.run();
                }
                // Returning true consumes the tap even when no action is set.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                handleFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
    }

    public void setOnSingleTap(Runnable runnable) {
        singleTapAction = runnable;
    }

    /**
     * Matches the footprint of a middle dot: an 8dp dot plus 4dp margins on each side.
     */
    private int getItemWidth() {
        return DeviceInfoUtil.dipToPx(16);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.edit_filter_control_view;
    }

    @Override
    protected FilterRecycler createRecycler() {
        return (FilterRecycler) findViewById(R.id.filter_recycler);
    }

    @Override
    protected View createTouchView() {
        return findViewById(R.id.filter_chooser);
    }

    /**
     * Only the filter recycler is hidden. INVISIBLE keeps its layout space, so nothing around it
     * shifts.
     */
    public void setVisiable(boolean visiable) {
        if (visiable) {
            recycler.setVisibility(VISIBLE);

        } else {
            recycler.setVisibility(INVISIBLE);
        }
    }

    /**
     * Each item is a FrameLayout holding one 8dp round dot; alpha is applied to the whole item
     * view.
     */
    public static class IndicatorHolder extends RecyclerView.ViewHolder {

        private boolean isActive = false;
        private ImageView dotView;
        private FrameLayout.LayoutParams dotLayoutParams;
        private RecyclerView parentRecycler;

        public IndicatorHolder(View itemView, RecyclerView recyclerView) {
            super(itemView);
            parentRecycler = recyclerView;
            dotView = new ImageView(itemView.getContext());
            dotView.setBackground(itemView.getResources().getDrawable(R.drawable.round_indicator));
            // The params are kept in a field so bindPosition can change the margins on the same
            // object when the holder is reused.
            dotLayoutParams = new FrameLayout.LayoutParams(DeviceInfoUtil.dipToPx(8), DeviceInfoUtil.dipToPx(8));
            dotLayoutParams.leftMargin = DeviceInfoUtil.dipToPx(4);
            dotLayoutParams.rightMargin = DeviceInfoUtil.dipToPx(4);
            dotLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            dotView.setLayoutParams(dotLayoutParams);
            ((ViewGroup) itemView).addView(dotView);
        }

        /**
         * The first and last dots get an outer margin of half the recycler width minus half a dot,
         * so they can sit at the centre. Example: a 360px-wide recycler and an 8px dot give 176px.
         * The changed margins are set back on the dot, so it is laid out again.
         */
        public void bindPosition(int position, int wholeWidth, int itemCount) {

            // With a single filter only this first branch runs, so that lone dot gets only the
            // wide left margin.
            if (position == 0) {
                dotLayoutParams.leftMargin = wholeWidth / 2 - dotLayoutParams.width / 2;
                dotLayoutParams.rightMargin = DeviceInfoUtil.dipToPx(4);
            } else if (position == itemCount - 1) {
                dotLayoutParams.rightMargin = wholeWidth / 2 - dotLayoutParams.width / 2;
                dotLayoutParams.leftMargin = DeviceInfoUtil.dipToPx(4);
            } else {
                dotLayoutParams.leftMargin = DeviceInfoUtil.dipToPx(4);
                dotLayoutParams.rightMargin = DeviceInfoUtil.dipToPx(4);
            }
            // Setting the params again makes the dot lay out with the new margins.
            dotView.setLayoutParams(dotLayoutParams);
            // Each rebind resets to the faintest alpha, because a reused holder may still carry a
            // highlight; highlightItemAt raises it again.
            setItemAlpha(0.1f);
        }

        public void setItemAlpha(float alpha) {
            itemView.setAlpha(alpha);
        }

        public static IndicatorHolder create(View parent, RecyclerView recyclerView) {
            // Only the parent's context is used; the item is a fresh, empty FrameLayout that the
            // holder fills.
            FrameLayout layout = new FrameLayout(parent.getContext());
            return new IndicatorHolder(layout, recyclerView);
        }
    }

    /**
     * Drives the dot row with the same item count as the preset filter list, so dot i stands for
     * filter i.
     */
    public class FilterAdapter extends FilterRecycler.FilterAdapter {
        public FilterAdapter(Context context) {
            hostContext = context;
        }

        private Context hostContext;


        @Override
        public int getItemCount() {
            // The count is read from FilterManager on every call, so it follows the current preset
            // list rather than a cached size.
            return FilterManager.getInstance().getPresetFilters(hostContext).size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return IndicatorHolder.create(parent, recyclerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((IndicatorHolder) holder).bindPosition(position, recyclerView.getWidth(), getItemCount());
        }
    }


}
