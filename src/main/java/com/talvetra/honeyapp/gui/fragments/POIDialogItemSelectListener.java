/*
 * Adapts POIDialogFragment's own POIDialogItemSelectCallback. Each selected view and position
 * goes, with the fragment stored at creation, to the static access$12700.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class POIDialogItemSelectListener implements POIDialogFragment.POIDialogItemSelectCallback {

    private final POIDialogFragment fragment;

    /**
     * Private, so create is the only way to get one, and each call to create returns a new
     * listener.
     */
    private POIDialogItemSelectListener(POIDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create POIDialogItemSelectCallback for POIDialogFragment.
     *
     * @param fragment the target fragment
     * @return POIDialogItemSelectCallback
     */
    public static POIDialogFragment.POIDialogItemSelectCallback create(POIDialogFragment fragment) {
        return new POIDialogItemSelectListener(fragment);
    }

    @Override
    public void onItemSelected(View view, int position) {
        // The position is forwarded without any range check, so any value the caller supplies
        // reaches access$12700.
        POIDialogFragment.access$12700(fragment, view, position);
    }
}
