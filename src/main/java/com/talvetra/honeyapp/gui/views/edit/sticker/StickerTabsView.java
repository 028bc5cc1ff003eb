/*
 * This LinearLayout holds a strip of StickerTabView items and keeps a list that mirrors its
 * children in order. addTab appends a tab with equal weight and wires its click so it selects
 * itself and moves the linked ViewPager to the same index. selectTab leaves at most one tab
 * selected. clearTabs empties both the list and the children. The list is created in
 * onFinishInflate, so the strip must be inflated from a layout before tabs are added.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴图选项卡的父view
 */
public class StickerTabsView extends LinearLayout {

    /**
     * The owner assigns this public field. While it is null, a tab click only changes the
     * selection.
     */
    public ViewPager viewPager;
    private List<StickerTabView> tabViews;

    public StickerTabsView(Context context) {
        super(context);
    }

    public StickerTabsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTabsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StickerTabsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabViews = new ArrayList<>();
    }

    public void clearTabs() {
        if (tabViews != null) {
            tabViews.clear();
        }
        removeAllViews();
    }

    public void addTab(final StickerTabView stickerTabView) {
        // A weight of 1 for every tab splits the strip's space evenly among them.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        tabViews.add(stickerTabView);
        addView(stickerTabView, layoutParams);
        stickerTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so it stays correct after clearTabs and a
                // rebuild.
                int index = tabViews.indexOf(stickerTabView);
                selectTab(index);

                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }
        });
    }

    public void selectTab(int index) {
        for (StickerTabView tabView : tabViews) {
            tabView.setSelected(false);
        }
        // An out-of-range index leaves every tab unselected. Examples are -1 from indexOf, or 0 on
        // an empty strip.
        if (index < tabViews.size() && index >= 0) {
            tabViews.get(index).setSelected(true);
        }
    }
}
