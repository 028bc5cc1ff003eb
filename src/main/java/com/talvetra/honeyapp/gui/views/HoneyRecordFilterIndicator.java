/*
 * Shows a row of item markers, one for each adapter entry, and briefly shows the selected entry's
 * name before fading it out. setIndicatorAdapter builds the markers, and setItemSelected then
 * moves the selection. A marker that becomes selected waits SELECT_DELAY, redraws, and calls back
 * into this view to show its name and start the fade. All markers share this view's
 * contentContainer alpha and its single fade animator, so a newer selection cancels the previous
 * fade and starts it again.
 */
package com.talvetra.honeyapp.gui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.dorviria.surfaceanimation.gui.screen.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class HoneyRecordFilterIndicator extends FrameLayout {

    private static final long FADE_DURATION = 3000;
    private static final float FULL_ALPHA = 1.0f;

    private List<IndicatorItemView> itemViews = new ArrayList<>();

    /**
     * Starts at 0, so after a build the first item is selected unless setItemSelected chose
     * another index earlier; rebuildItems reads it for each item's initial state.
     */
    private int selectedIndex = 0;
    private TextView nameView;
    private TextView titleView;
    private IndicatorAdapter adapter;
    /**
     * Created on the first animated fade and then reused. A cancelled ObjectAnimator leaves the
     * alpha wherever it stopped.
     */
    private ObjectAnimator fadeAnimator;
    /**
     * The name label lives inside this container; its alpha, not its visibility, hides and shows
     * the name.
     */
    private RelativeLayout contentContainer;

    /**
     * getCount is called on every pass of the build loop, so it should stay fixed while items are
     * being built.
     */
    public interface IndicatorAdapter {
        public int getCount();
        public String getName(int position);
    }

    public HoneyRecordFilterIndicator(Context context) {
        super(context);
        init();
    }

    public HoneyRecordFilterIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HoneyRecordFilterIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the item views at once; a null adapter, or a count below zero, builds nothing.
     */
    public void setIndicatorAdapter(IndicatorAdapter indicatorAdapter) {
        this.adapter = indicatorAdapter;
        rebuildItems();
    }

    private void init() {
        View.inflate(getContext(), R.layout.honey_filter_indicator_content, this);
        contentContainer = (RelativeLayout) findViewById(R.id.content_container);
        nameView = (TextView) findViewById(R.id.indicator_name_view);
    }

    /**
     * Acts only when the index changes. Each item is told whether it matches, so an index outside
     * 0..count-1 deselects every item. An index set before any adapter exists is kept and applied
     * by rebuildItems.
     */
    public void setItemSelected(int index) {

        if (selectedIndex != index) {
            selectedIndex = index;

            for (int i = 0; i < itemViews.size(); i++) {
                IndicatorItemView itemView = itemViews.get(i);
                itemView.setSelected(selectedIndex==i);
            }
        }

    }

    /**
     * updateBackground calls fadeIndicator straight after this. Because the animator has just been
     * cancelled, that call starts a fresh 3000 ms fade from alpha 1.
     */
    private void showName(String name) {
        contentContainer.setAlpha(FULL_ALPHA);
        nameView.setText(name);
        if (fadeAnimator != null) fadeAnimator.cancel();
    }

    /**
     * With animate true, a visible label fades to 0 over FADE_DURATION. With false, any fade stops
     * and the label is hidden at once.
     */
    private void fadeIndicator(boolean animtae) {

        if (animtae) {
            if (fadeAnimator == null) {
                fadeAnimator = ObjectAnimator.ofFloat(contentContainer, "alpha", 1, 0).setDuration(FADE_DURATION);
            }
            // A label already at alpha 0 is left alone, so no fade is ever started from 0.
            if (contentContainer.getAlpha() != 0) {
                // a second request while fading hides the name at once
                if (fadeAnimator.isRunning()) {
                    fadeAnimator.cancel();
                    contentContainer.setAlpha(0);
                } else {
                    fadeAnimator.start();
                }
            }
        } else {
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            contentContainer.setAlpha(0);

        }

    }

    /**
     * One marker in the row. Its type picks the drawable, and becoming selected makes it, after
     * SELECT_DELAY, show its name through the owning indicator.
     */
    public static class IndicatorItemView extends RelativeLayout {

        private static final long HIDE_DELAY = 3000;
        private static final long SELECT_DELAY = 300;
        private static final float FULL_SCALE = 1f;

        public static final int TYPE_FIRST = 0;
        public static final int TYPE_OTHER = 1;
        /**
         * Must be set before the item is selected, because updateBackground calls into it when
         * selected is true.
         */
        private HoneyRecordFilterIndicator indicator;
        private ImageView imageView;
        private int type;
        private boolean selected = false;
        private String name;

        /**
         * Every message runs updateBackground, whatever its what code. The handler is bound to the
         * looper of the thread that constructs the view, and returning false lets Handler's own
         * handleMessage run too.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                updateBackground();
                return false;
            }
        });

        private ObjectAnimator animator;

        public IndicatorItemView(Context context) {
            super(context);
            init();
        }

        public IndicatorItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public IndicatorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public void setIndicator(HoneyRecordFilterIndicator indicator) {
            this.indicator = indicator;
        }


        private void init(){
            inflate(getContext(), R.layout.honey_filter_indicator_item_view, this);
            imageView = (ImageView) findViewById(R.id.indicator_img_view);
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
            updateBackground();
        }

        /**
         * Overrides View.setSelected without calling super, so only the inner image carries the
         * selected state. If a refresh from an earlier selection is still pending after
         * deselection, it reads selected as false and shows no name.
         */
        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (!selected) {
                updateBackground();
            } else {
                // a newly selected item is refreshed after a short delay
                handler.removeMessages(0);
                // Removing earlier messages first means repeated selections within 300 ms produce
                // one refresh, timed from the last of them.
                handler.sendEmptyMessageDelayed(0, SELECT_DELAY);
            }
        }

        /**
         * The first item uses selector 0 and every other item uses selector 1. The selector
         * drawable then follows the image's selected state.
         */
        private void updateBackground() {
            if (type == TYPE_FIRST)
                imageView.setBackground(getContext().getResources().getDrawable(
                    R.drawable.honey_filter_indicator_selector_0));
            else
                imageView.setBackground(getContext().getResources().getDrawable(R.drawable.honey_filter_indicator_selector_1));
            imageView.setSelected(selected);

            if (selected) {
                indicator.showName(name);
                indicator.fadeIndicator(true);
            }
        }
    }

    /**
     * Items are added directly to this frame, outside contentContainer. Each is shifted right by
     * 18dp times its index, so item 2 sits 36dp from the left edge.
     */
    private void rebuildItems() {
        if (adapter == null || adapter.getCount() < 0) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            IndicatorItemView indicatorItemView = new IndicatorItemView(getContext());
            lp.leftMargin = i * DensityUtils.dpToPx(getContext(), 18f);
            indicatorItemView.setIndicator(this);
            if (i == 0) indicatorItemView.setType(IndicatorItemView.TYPE_FIRST);
            else indicatorItemView.setType(IndicatorItemView.TYPE_OTHER);
            indicatorItemView.setName(adapter.getName(i));
            indicatorItemView.setLayoutParams(lp);
            // setIndicator and setType run before this, so the delayed refresh of the selected
            // item can call back into this view.
            indicatorItemView.setSelected(i == selectedIndex);
            indicatorItemView.setVisibility(View.VISIBLE);
            addView(indicatorItemView);
            itemViews.add(indicatorItemView);
        }

    }

}
