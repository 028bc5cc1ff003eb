/*
 * Pager adapter with three pages, each inflated once from surface_layout in the constructor and
 * reused afterwards. A PageHolder owns the page view, the surface view found by id, and a
 * default-style effect group chosen by page type: weather first, altitude second, speed third.
 * That effect is registered as the surface's captured effect. Page 0's surface is marked with
 * setImediaStart(true). getHolder returns null outside 0 to 2, which the page listener relies on
 * for the edge pages.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorviria.surfaceanimation.R;
import com.dorviria.surfaceanimation.gui.screen.base.PagerSupportSurfaceView;
import com.dorviria.surfaceanimation.gui.screen.effect.AltitudeEffectGroup;
import com.dorviria.surfaceanimation.gui.screen.effect.DualTextEffectGroup;
import com.dorviria.surfaceanimation.gui.screen.effect.SpeedEffectGroup;
import com.dorviria.surfaceanimation.gui.screen.effect.WeatherEffectGroup;

public class SurfacePagerAdapter extends PagerAdapter {

    private PageHolder[] holders;
    private Context context;

    // Constructor
    public SurfacePagerAdapter(Context context) {
        this.context = context;
        holders = new PageHolder[getCount()];
        for(int i = 0; i < holders.length; i++) {
            // No parent is passed, so the pager assigns layout params when the view is added.
            View view = LayoutInflater.from(context).inflate(R.layout.surface_layout, null);

            PageHolder holder;
            // Index 0 becomes FIRST and 1 becomes SECOND. Every other index, here only 2, becomes
            // THIRD.
            if(i == 0) {
                holder = new PageHolder(view, PageHolder.PageType.FIRST);
            } else if(i == 1) {
                holder = new PageHolder(view, PageHolder.PageType.SECOND);
            } else {
                holder = new PageHolder(view, PageHolder.PageType.THIRD);
            }
            holders[i] = holder;

            if(i == 0) {
                holder.getSurfaceView().setImediaStart(true);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same inflated view is re-added on each instantiation and doubles as the page key.
        container.addView(holders[position].getView());
        return holders[position].getView();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PagerSupportSurfaceView supportSurfaceView = holders[position].getSurfaceView();
        // The holder is kept, so a later instantiateItem re-adds the same view.
        container.removeView(holders[position].getView());
    }

    public PageHolder getHolder(int position) {
        if(position >= 0 && position < holders.length) {
            return holders[position];
        }
        return null;
    }

    public static class PageHolder {
        private View view;
        private DualTextEffectGroup effect;
        private PagerSupportSurfaceView surfaceView;
        /**
         * Always overwritten by the constructor argument.
         */
        private PageType type = PageType.FIRST;

        public PageHolder(View itemView, PageType type) {
            this.view = itemView;
            this.type = type;
            surfaceView = (PagerSupportSurfaceView) itemView.findViewById(R.id.gift_surface_view);
            switch (this.type) {
                case SECOND:{
                    effect = new AltitudeEffectGroup(itemView.getContext(), DualTextEffectGroup.getDefaultStyle(itemView.getContext()));
                }break;
                case THIRD:{
                    effect = new SpeedEffectGroup(itemView.getContext(), DualTextEffectGroup.getDefaultStyle(itemView.getContext()));
                }break;
                case FIRST: {
                    effect = new WeatherEffectGroup(itemView.getContext(), DualTextEffectGroup.getDefaultStyle(itemView.getContext()));
                }break;
                // Falls back to the weather effect, like FIRST.
                default: {
                    effect = new WeatherEffectGroup(itemView.getContext(), DualTextEffectGroup.getDefaultStyle(itemView.getContext()));
                }break;
            }

            // The effect is attached to its surface as soon as the holder is built, before any
            // page is shown.
            surfaceView.setCapturedEffect(effect);
        }

        public void show() {
            surfaceView.setVisibility(View.VISIBLE);
        }
        public void hide() {
            // GONE rather than INVISIBLE. The page listener hides the neighbour surfaces and shows
            // the current one once scrolling goes idle.
            surfaceView.setVisibility(View.GONE);
        }

        public enum PageType {
            FIRST, SECOND, THIRD;
        }
        public PagerSupportSurfaceView getSurfaceView() {
            return surfaceView;
        }

        public void setSurfaceView(PagerSupportSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }

        public View getView() {
            return view;
        }

        public void setView(View itemView) {
            this.view = itemView;
        }

        public DualTextEffectGroup getEffect() {
            return effect;
        }

        public void release() {
            // Called by AnimationVerticalPager after a text update animates. Its return value is
            // not used.
            surfaceView.hasScreens();
        }
    }
}
