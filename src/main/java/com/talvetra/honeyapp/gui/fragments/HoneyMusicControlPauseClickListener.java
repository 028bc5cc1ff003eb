/*
 * Click listener that routes each click to HoneyMusicControlFragment: onClick passes the stored
 * fragment and the clicked view to the static access$13700 and keeps no other state.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class HoneyMusicControlPauseClickListener implements View.OnClickListener {

    private final HoneyMusicControlFragment fragment;

    /**
     * Private, so create is the only way to get one, and each create call returns a new listener
     * bound to the given fragment.
     */
    private HoneyMusicControlPauseClickListener(HoneyMusicControlFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnClickListener.
     *
     * @param fragment the target fragment
     * @return OnClickListener
     */
    public static View.OnClickListener create(HoneyMusicControlFragment fragment) {
        return new HoneyMusicControlPauseClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        HoneyMusicControlFragment.access$13700(fragment, v);
    }
}
