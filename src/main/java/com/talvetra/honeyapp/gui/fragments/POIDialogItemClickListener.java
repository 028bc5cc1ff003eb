/*
 * AdapterView item-click listener for POIDialogFragment that forwards all four click arguments,
 * together with the stored fragment, to the static access$12500.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;
import android.widget.AdapterView;

final class POIDialogItemClickListener implements AdapterView.OnItemClickListener {

    private final POIDialogFragment fragment;

    /**
     * Private, so create is the only way to get one, and each call to create returns a new
     * listener.
     */
    private POIDialogItemClickListener(POIDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnItemClickListener.
     *
     * @param fragment the target fragment
     * @return OnItemClickListener
     */
    public static AdapterView.OnItemClickListener create(POIDialogFragment fragment) {
        return new POIDialogItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent, view, position and row id are passed through untouched, with no check on
        // position or id.
        POIDialogFragment.access$12500(fragment, parent, view, position, id);
    }
}
