/*
 * Shows a horizontal snapping gallery of speed choices for one BlockModel and writes the chosen
 * speed back into it. setModel builds the items from three string-array resources, installs the
 * adapter and scrolls to the item matching the model's speed. The scroll listener takes the
 * snapped item, both when a snap settles and live while the user drags. If that item is disabled
 * it steps back to the nearest enabled one, then hands the item to applySpeedItem, which updates
 * the model, fits its trim window and notifies the SelectListener. setModel must come before any
 * scrolling, since the callbacks use what it installs.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.layout.GalleryLayoutManager;
import com.talvetra.honeyapp.gui.layout.SnapCallback;
import com.talvetra.honeyapp.gui.layout.SnapScrollListener;
import com.talvetra.honeyapp.gui.layout.ViewPagerLayoutManager;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;

import java.util.ArrayList;
import java.util.List;

public class SpeedFrag extends FrameLayout {

    /**
     * Created lazily by getLayoutManager; both scroll callbacks cast it to GalleryLayoutManager to
     * compute scroll offsets, so it must stay that type.
     */
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Stays null until setModel reaches getRecyclerAdapter; the scroll callbacks read this field
     * directly rather than through the getter.
     */
    private com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter<EffectAdapter.EffectItem> adapter;

    private View contentView;
    private BlockModel blockModel;
    private TextView speedText;

    /**
     * Reused on every rebuild: buildSpeedItems clears and refills this same list and returns it,
     * and findItemBySpeed searches it.
     */
    private List<EffectAdapter.EffectItem> speedItems = new ArrayList<>();
    private SelectListener listener;


    /**
     * Every constructor inflates at once, so the child views and layout manager exist when
     * construction ends, though the list stays empty until setModel.
     */
    public SpeedFrag(@NonNull Context context) {
        super(context);
        inflateLayout();
    }

    public SpeedFrag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public SpeedFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            // Horizontal, non-looping gallery with snapping on and a scroll speed factor of 0.5;
            // built on the first call and reused afterwards.
            layoutManager = new GalleryLayoutManager(LinearLayoutManager.HORIZONTAL, false, true);
            ((GalleryLayoutManager) layoutManager).setScrollSpeed(0.5f);
            ((GalleryLayoutManager) layoutManager).setSnapEnabled(true);
            ((GalleryLayoutManager) layoutManager).setLoopEnabled(false);
        }

        return layoutManager;
    }

    protected com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter<EffectAdapter.EffectItem> getRecyclerAdapter() {
        if (adapter == null)
            adapter = new EffectAdapter();
        return adapter;
    }

    public View inflateLayout() {

        // With attachToRoot true, inflate returns the root, so contentView is this SpeedFrag
        // itself, and the post in refreshSpeedList runs on it.
        contentView = AppContext.getLayoutInflater().inflate(getLayout(), this, true);
        bindViews(contentView);
        // Must follow bindViews, which assigns the recyclerView the listener is added to.
        bindScrollListener();

        return contentView;
    }

    protected int getLayout() {
        return R.layout.honey_fragment_speed;
    }

    protected void bindViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.speed_frag_recyclerview);
        speedText = (TextView) contentView.findViewById(R.id.speed_edit_txt);
        recyclerView.setLayoutManager(getLayoutManager());
    }

    private void bindScrollListener() {
        // Selection is applied from two places: onSnapped when snapping settles on a position, and
        // onScrolled while a drag is in progress, so the model follows the finger.
        recyclerView.addOnScrollListener(new SnapScrollListener(new SnapCallback() {
            @Override
            public void onSnapped(int position) {


                // Positions past the end of the list are ignored and apply nothing.
                if (adapter.getItemCount() > position) {

                    EffectAdapter.EffectItem item = adapter.getItems().get(position);
                    // A disabled item was reached: scroll back to the nearest enabled one before it
                    if (!item.enabled) {
                        // Walks back towards index 0. If no enabled item exists at or before the
                        // position, nothing is found and the disabled item itself is applied
                        // below.
                        for (int i = position; i >= 0; i--) {
                            if (adapter.getItems().get(i).enabled) {
                                // Offset from the current scroll to item i; the smooth scroll only
                                // moves the gallery, while the selection is applied immediately
                                // below without waiting for it to finish.
                                int dx = ((GalleryLayoutManager) layoutManager).getOffsetToPosition(i);
                                recyclerView.smoothScrollBy(dx, 0);
                                position = i;
                                item = adapter.getItems().get(position);
                                break;
                            }
                        }
                    }


                    // Every item built by buildSpeedItems has type 1, so this branch is what
                    // applies a selection.
                    switch (item.type) {
                        case 1:
                            applySpeedItem(item, position);
                            break;
                    }
                }
            }

            @Override
            public void onSnapIdle() {

            }
        }) {
            // True from the start of a drag until the list goes idle, so it also covers any fling
            // or settling that follows the drag.
            boolean isDragging = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = false;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isDragging) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Live selection during a drag only happens when the list's manager is a
                    // ViewPagerLayoutManager; its current position picks the item.
                    if (layoutManager instanceof ViewPagerLayoutManager) {
                        int position = ((ViewPagerLayoutManager) layoutManager).getCurrentPosition();
                        EffectAdapter.EffectItem item = adapter.getItems().get(position);
                        if (!item.enabled) {
                            for (int i = position; i >= 0; i--) {
                                if (adapter.getItems().get(i).enabled) {
                                    // SpeedFrag.this is needed here because the local
                                    // layoutManager variable shadows the field.
                                    int positionDx = ((GalleryLayoutManager) SpeedFrag.this.layoutManager).getOffsetToPosition(i);
                                    recyclerView.smoothScrollBy(positionDx, 0);
                                    position = i;
                                    item = adapter.getItems().get(position);
                                    break;
                                }
                            }
                        }

                        switch (item.type) {
                            case 1:
                                applySpeedItem(item, position);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the speed and fits the model's trim window into the new length, which is the base
     * duration times the speed. Example: duration 10000 at speed 0.5 gives 5000; start 3000 plus
     * cut 4000 ends at 7000, so start becomes max(0, (5000 - 4000) / 0.5) = 2000 and cut stays
     * min(4000, 5000) = 4000. A window that already fits is left alone. Always returns true.
     */
    private boolean applySpeedItem(EffectAdapter.EffectItem item, int position) {
        speedText.setText(item.text);
        blockModel.setSpeed(item.speed);
        int duration = (int) (blockModel.getDuration() * item.speed);
        if (blockModel.getStartTime() + blockModel.getCutDuration() > duration) {
            blockModel.setStartTime(Math.max(0, (long) ((duration - blockModel.getCutDuration()) / item.speed)));
            blockModel.setCutDuration(Math.min(blockModel.getCutDuration(), duration));
        }
        // The listener is optional; without one the model is still updated.
        if (listener != null) {
            listener.onSelected(blockModel);
        }
        return true;
    }

    private View getContentView() {
        return contentView;
    }

    /**
     * Replaces the model and rebuilds the list from it; with a null model the field is cleared but
     * the list shown stays as it was.
     */
    public void setModel(BlockModel blockModel) {
        this.blockModel = blockModel;
        refreshSpeedList();

    }

    private void refreshSpeedList() {
        if (blockModel != null) {
            // Items depend on the model's duration and cut length, so the whole list is rebuilt on
            // each model change.
            getRecyclerAdapter().replaceAll(buildSpeedItems((int) blockModel.getDuration(), blockModel.getSpeed(), (int) blockModel.getCutDuration()));
            recyclerView.setAdapter(getRecyclerAdapter());

            float speed = blockModel.getSpeed();
            // Exact float comparison; a speed that matches no item leaves the label unchanged and
            // skips the scroll.
            EffectAdapter.EffectItem item = findItemBySpeed(speed);
            if (item != null)
                speedText.setText(item.text);

            // Deferred to the view's message queue so the scroll runs after this call returns and
            // the new adapter's items can be laid out.
            getContentView().post(() -> {
                if (item != null) {
                    setRecycleIndex(item.index);
                }
            });
        }
    }

    /**
     * Builds slow, normal and fast items in that order, with index equal to list position. Speed
     * multiplies the clip duration: slow row i gets (slowCount + 2 - i) / 2, so three slow rows
     * give 2.5, 2.0, 1.5; normal rows get 1; fast row i gets 1 / ((i + 1) * 0.5 + 1), about 0.667,
     * 0.5, 0.4.
     */
    public List<EffectAdapter.EffectItem> buildSpeedItems(final int duration, float speed, final int cutduration) {
        final String[] slowSpeed = AppContext.getResources().getStringArray(R.array.page_speed_slow_array);
        String[] arrSpeed = AppContext.getResources().getStringArray(R.array.page_speed_array);
        String[] fastSpeed = AppContext.getResources().getStringArray(R.array.page_speed_fast_array);
        // Threaded through all three loops so that only the first below-cut item across the whole
        // list gets firstBelowCut.
        boolean hasSetFirstFastItem = false;
        speedItems.clear();
        EffectAdapter.EffectItem item;


        for (int i = 0; i < slowSpeed.length; i++) {

            item = new EffectAdapter.EffectItem();
            item.type = 1;
            item.text = slowSpeed[i];
            item.speed = (slowSpeed.length + 2 - i) / 2.0f;
            item.index = i;
            item.enabled = true;

            hasSetFirstFastItem = checkCutItem(duration, cutduration, hasSetFirstFastItem, item);

            speedItems.add(item);
        }

        for (int i = 0; i < arrSpeed.length; i++) {

            item = new EffectAdapter.EffectItem();
            item.type = 1;
            item.text = arrSpeed[i];
            item.speed = 1;
            item.index = slowSpeed.length + i;
            item.enabled = true;

            hasSetFirstFastItem = checkCutItem(duration, cutduration, hasSetFirstFastItem, item);

            speedItems.add(item);
        }
        for (int i = 0; i < fastSpeed.length; i++) {
            item = new EffectAdapter.EffectItem();
            item.type = 1;
            item.text = fastSpeed[i];
            item.speed = 1.0f / (float) ((i + 1) * 0.5 + 1.0);
            item.index = slowSpeed.length + arrSpeed.length + i;

            hasSetFirstFastItem = checkCutItem(duration, cutduration, hasSetFirstFastItem, item);


            // Fast speeds are only allowed while the result stays at least one second long
            if (duration * item.speed < 1000f || cutduration < 1000) {
                // E.g. duration 1400 at speed 0.667 gives about 933, so that row is disabled; a
                // cut shorter than 1000 disables every fast row.
                item.enabled = false;
            } else {
                item.enabled = true;
            }

            speedItems.add(item);
        }
        // Mark the last enabled item that comes before the disabled ones
        boolean haInvalidate = false;
        // Flags the first enabled item met after any disabled one, scanning from the end, then
        // stops; with no disabled items nothing is flagged.
        for (int i = speedItems.size() - 1; i >= 0; i--) {
            EffectAdapter.EffectItem item1 = speedItems.get(i);
            if (!item1.enabled) {
                haInvalidate = true;
            }
            if (haInvalidate && item1.enabled) {
                item1.lastEnabled = true;
                break;
            }
        }
        return speedItems;
    }

    /**
     * Flags an item whose resulting length, duration times speed, would be shorter than the
     * current cut, and marks only the first such item; returns the updated flag for the next call.
     * Example: duration 4000 at speed 0.667 gives about 2667, below a cut of 3000.
     */
    private boolean checkCutItem(int duration, int cutduration, boolean hasSetFirstFastItem, EffectAdapter.EffectItem item) {
        if (duration * item.speed < cutduration) {
            item.belowCut = true;
            if (!hasSetFirstFastItem) {
                item.firstBelowCut = true;
                hasSetFirstFastItem = true;
            }
        } else {
            item.belowCut = false;
        }
        return hasSetFirstFastItem;
    }

    /**
     * Returns the first item whose speed equals the argument exactly, or null; the result depends
     * on the last buildSpeedItems call.
     */
    public EffectAdapter.EffectItem findItemBySpeed(float speed) {
        EffectAdapter.EffectItem result = null;
        if (speedItems != null) {
            for (EffectAdapter.EffectItem item : speedItems) {
                if (speed == item.speed) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Item index equals list position, because buildSpeedItems numbers items consecutively across
     * all three groups.
     */
    public void setRecycleIndex(int index) {
        recyclerView.scrollToPosition(index);
    }

    public void setOnSelectedListener(SelectListener listenr){
        this.listener = listenr;
    }
}
