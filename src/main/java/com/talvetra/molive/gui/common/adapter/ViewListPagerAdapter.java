package com.talvetra.molive.gui.common.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager over a list of views that binds each page's view when the pager instantiates it.
 */
public class ViewListPagerAdapter extends ViewPagerAdapter {

    public ViewListPagerAdapter(List<? extends View> views) {
        super(views);
    }

    /** Fills the view of the page at position; subclasses override it. */
    public void bindView(View view, int position) {
    }

    @Override
    public void onItemInstantiated(View v, int position) {
        bindView(v, position);
    }
}
