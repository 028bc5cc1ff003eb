/*
 * Shows the preset filters' names as pages of a horizontal pager, one white TextView per filter.
 * The adapter is attached only after construction, by a message posted to the view's queue. It
 * builds all its TextViews once from FilterManager's preset list and reuses them, adding and
 * removing each from the pager as pages come and go.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.media.filter.FilterChainBuilder;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.dorviria.surfaceanimation.gui.screen.base.TextMeasure;

import java.util.ArrayList;
import java.util.List;

public class FilterPager extends ViewPager {
    public FilterPager(Context context) {
        super(context);
        this.postAdapterSetup();

    }


    public FilterPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.postAdapterSetup();
    }


    /**
     * Posting defers setFilterAdapter until the queue runs it, after the constructor has returned.
     */
    private void postAdapterSetup() {
        // 推迟到消息队列中再设置 adapter
        this.post(new Runnable() {
            @Override
            public void run() {
                FilterPager.this.setFilterAdapter();
            }
        });
    }

    public void setFilterAdapter() {
        FilterPagerAdapter pagerAdapter = new FilterPagerAdapter(getContext(), AppContext.getScreenWidth());
        this.setAdapter(pagerAdapter);
    }

    public static class FilterPagerAdapter extends PagerAdapter {
        private Context context;
        private int screenWidth;
        /**
         * Built once in the constructor, index for index with the preset filter list, and reused
         * for every page.
         */
        private List<TextView> textViews = new ArrayList<>();

        public FilterPagerAdapter(Context context, int screenWidth) {
            this.context = context;
            this.screenWidth = screenWidth;

            List<FilterChainBuilder> filters = FilterManager.getInstance().getPresetFilters(context);
            for (FilterChainBuilder filter : filters) {
                TextView textView = new TextView(context);

                textView.setText(filter.getFilterName());
                // Size is in sp, the unit setTextSize uses by default.
                textView.setTextSize(17);
                textView.setTextColor(Color.WHITE);
                textViews.add(textView);
            }
        }

        @Override
        public int getCount() {
            return FilterManager.getInstance().getPresetFilters(context).size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the whole
            // test.
            return view == object;
        }

        /**
         * Width for a filter name: the text measured at half of 17 dp, plus 30 dp.
         */
        private int measureItem(int position) {
            String text = FilterManager.getInstance().getPresetFilters(context).get(position).getFilterName();
            return TextMeasure.measureTextWidth(text, AppContext.dp2px(17) / 2) + AppContext.dp2px(30);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in textViews for the next instantiateItem at that
            // position.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(textViews.get(position));
            return textViews.get(position);
        }
    }
}
