/*
 * Click listener that passes its stored MusicDialogFragment and the clicked view to the static
 * access$10600.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class MusicDialogClickListener implements View.OnClickListener {

    private final MusicDialogFragment fragment;

    /**
     * Private, so create is the only way to get one, and each create call returns a new listener.
     */
    private MusicDialogClickListener(MusicDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnClickListener.
     *
     * @param fragment the target fragment
     * @return OnClickListener
     */
    public static View.OnClickListener create(MusicDialogFragment fragment) {
        return new MusicDialogClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        MusicDialogFragment.access$10600(fragment, view);
    }
}
