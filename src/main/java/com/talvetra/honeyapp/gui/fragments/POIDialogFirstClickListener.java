/*
 * Click listener that passes its stored POIDialogFragment and the clicked view to the static
 * access$11900.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class POIDialogFirstClickListener implements View.OnClickListener {

    private final POIDialogFragment fragment;

    /**
     * Private, so create is the only way to get one, and each create call returns a new listener.
     */
    private POIDialogFirstClickListener(POIDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnClickListener.
     *
     * @param fragment the target fragment
     * @return OnClickListener
     */
    public static View.OnClickListener create(POIDialogFragment fragment) {
        return new POIDialogFirstClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        POIDialogFragment.access$11900(fragment, v);
    }
}
