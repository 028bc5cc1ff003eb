/*
 * Connects VolumeBalanceView volume changes to HoneyMusicControlFragment. Each reported volume
 * float goes, with the fragment stored at creation, to the static access$14500.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.honeyapp.gui.views.musicview.VolumeBalanceView;

final class HoneyMusicVolumeChangeListener implements VolumeBalanceView.VolumeChangeListener {

    private final HoneyMusicControlFragment fragment;

    /**
     * Private, so create is the only way to get one, and each call to create returns a new
     * listener.
     */
    private HoneyMusicVolumeChangeListener(HoneyMusicControlFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create VolumeChangeListener.
     *
     * @param fragment the target fragment
     * @return VolumeChangeListener
     */
    public static VolumeBalanceView.VolumeChangeListener create(HoneyMusicControlFragment fragment) {
        return new HoneyMusicVolumeChangeListener(fragment);
    }

    @Override
    public void onVolumeChanged(float vol) {
        // No clamping or rounding happens here, so whatever value the view reports reaches the
        // fragment unchanged.
        HoneyMusicControlFragment.access$14500(fragment, vol);
    }
}
