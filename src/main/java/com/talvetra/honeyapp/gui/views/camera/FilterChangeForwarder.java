/*
 * Bridges FilterRecycler's filter-selection callback to an AbsFilterControlView. The listener
 * returned by create keeps the control view and passes each selected position and its
 * FilterChainBuilder, unchanged, to the view's onFilterSelected.
 */
package com.talvetra.honeyapp.gui.views.camera;

import com.talvetra.honeyapp.media.filter.FilterChainBuilder;

final class FilterChangeForwarder implements FilterRecycler.FilterSelectedListener {

    private final AbsFilterControlView filterControl;

    private FilterChangeForwarder(AbsFilterControlView filterControl) {
        this.filterControl = filterControl;
    }

    public static FilterRecycler.FilterSelectedListener create(AbsFilterControlView absFilterControlView) {

        return new FilterChangeForwarder(absFilterControlView);
    }

    @Override
    public void onFilterSelected(int position, FilterChainBuilder filterChainBuilder) {

        filterControl.onFilterSelected(position, filterChainBuilder);
    }
}
