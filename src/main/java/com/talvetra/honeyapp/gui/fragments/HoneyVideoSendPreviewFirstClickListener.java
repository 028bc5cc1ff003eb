/*
 * Click listener bound to one HoneyVideoSendPreviewFragment. Each click passes that fragment and
 * the clicked view to the static access$11900, and the listener keeps no other state.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class HoneyVideoSendPreviewFirstClickListener implements View.OnClickListener {

    private final HoneyVideoSendPreviewFragment fragment;

    /**
     * Private, so create is the only way to get one, and each create call returns a new listener
     * bound to the given fragment.
     */
    private HoneyVideoSendPreviewFirstClickListener(HoneyVideoSendPreviewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnClickListener.
     *
     * @param fragment the target fragment
     * @return OnClickListener
     */
    public static View.OnClickListener create(HoneyVideoSendPreviewFragment fragment) {
        return new HoneyVideoSendPreviewFirstClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        HoneyVideoSendPreviewFragment.access$11900(fragment, view);
    }
}
