/*
 * This panel shows one sticker grid page per sticker group in a ViewPager, with a matching tab
 * strip. setStickerConfig rebuilds both from a StickersConfig: for each group it creates a
 * BaseStickerChooseView with the group's column count and an icon tab. It then attaches a pager
 * adapter and keeps tabs and pages in step in both directions. A page's stickers are loaded
 * lazily, when the pager instantiates that page, from the stored config. Taps in any page are
 * forwarded to this view's clickListener.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.api.beans.StickerItemsConfig;
import com.talvetra.honeyapp.api.beans.StickersConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴图列表容器父view
 */
public class StickersChooseView extends LinearLayout {

    @Bind(R.id.close)
    ImageView closeView;
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.tabs_view)
    StickerTabsView stickerTabsView;

    /**
     * The pages are held in the same order as the config's groups, so one pager position indexes
     * both this list and getStickerItemsConfigs.
     */
    private List<BaseStickerChooseView> chooseViews = new ArrayList<>();

    /**
     * This is looked up on each tap, so it can be set before or after setStickerConfig.
     */
    StickerAdapter.OnStickerClickListener clickListener;

    public void setStickerClickListener(StickerAdapter.OnStickerClickListener stickerClickListener) {
        this.clickListener = stickerClickListener;
    }

    public StickersChooseView(@NonNull Context context) {
        super(context);
    }

    public StickersChooseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickersChooseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StickersChooseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This binds closeView, viewPager and stickerTabsView. setStickerConfig uses all three, so
        // it must only be called after inflation.
        ButterKnife.bind(this);
    }

    /**
     * The config is kept so the pager adapter can fetch a page's group when the page is
     * instantiated.
     */
    private StickersConfig config;

    public void setStickerConfig(StickersConfig config) {
        this.config = config;
        if (stickerTabsView != null) {
            // Old tabs are removed first, so calling setStickerConfig again does not stack new
            // tabs on top of earlier ones.
            stickerTabsView.clearTabs();
        }
        if (chooseViews != null) {
            // A new list is started instead of clearing the old one, so an earlier pager adapter
            // keeps the list it was given.
            chooseViews = new ArrayList<>();
        }
        for (StickerItemsConfig item : config.getData().getStickerItemsConfigs()) {
            BaseStickerChooseView chooseView = new BaseStickerChooseView(getContext());
            // itemCount becomes the page's column count. For example, 4 gives a four-column grid
            // of cells that are each a third of the screen wide.
            chooseView.setItemCount(item.itemCount);
            chooseView.setStickerClickListener(new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onStickerClick(Point point, HaniSticker model) {
                    if (clickListener != null) {
                        clickListener.onStickerClick(point, model);
                    }
                }
            });
            chooseViews.add(chooseView);
            // The root of the tab layout is cast to StickerTabView. Inflating it runs the tab's
            // onFinishInflate, which binds its icon before setStickerItem uses it.
            StickerTabView stickerTabView = (StickerTabView) inflate(getContext(), R.layout.honey_view_sticker_tab, null);
            stickerTabView.setStickerItem(item);
            stickerTabsView.addTab(stickerTabView);
        }
        // The first tab is marked selected to match the pager's initial page, 0.
        stickerTabsView.selectTab(0);
        // Linking the pager to the strip lets a tab click also change the page.
        stickerTabsView.viewPager = viewPager;
        viewPager.setAdapter(new StickerPagerAdapter(chooseViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe is reflected back into the tab strip, the counterpart of a tab click
                // moving the pager.
                stickerTabsView.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * This pager adapter hands out the prebuilt page views. isViewFromObject can compare by
     * identity because instantiateItem returns the view itself.
     */
    public class StickerPagerAdapter extends PagerAdapter {
        //界面列表
        private List<BaseStickerChooseView> views;

        public StickerPagerAdapter(List mListViews) {
            super();
            this.views = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays in the list, so the same instance comes back
            // if the pager instantiates that position again.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseStickerChooseView view = views.get(position);
            container.addView(view, 0);
            if (config!=null){
                // Data is reloaded each time the page is instantiated, taken from the stored
                // config's group at the same index as the page.
                view.setStickerConfig(config.getData().getStickerItemsConfigs().get(position));
            }
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
