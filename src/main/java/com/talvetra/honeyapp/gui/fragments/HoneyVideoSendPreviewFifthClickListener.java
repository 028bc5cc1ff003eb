/*
 * Click listener bound to one HoneyVideoSendPreviewFragment. Each click passes that fragment and
 * the clicked view to the static access$13400, and the listener keeps no other state.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class HoneyVideoSendPreviewFifthClickListener implements View.OnClickListener {

    private final HoneyVideoSendPreviewFragment fragment;

    /**
     * Private, so create is the only way to get one, and each create call returns a new listener
     * bound to the given fragment.
     */
    private HoneyVideoSendPreviewFifthClickListener(HoneyVideoSendPreviewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnClickListener.
     *
     * @param fragment the target fragment
     * @return OnClickListener
     */
    public static View.OnClickListener create(HoneyVideoSendPreviewFragment fragment) {
        return new HoneyVideoSendPreviewFifthClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        HoneyVideoSendPreviewFragment.access$13400(fragment, v);
    }
}
