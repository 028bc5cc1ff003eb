/*
 * Forwards each RecordManager orientation change, unchanged, to the held RecordFragment's
 * lambda$new$2. The private constructor leaves create as the only way to build one.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.honeyapp.media.device.RecordManager;

final class RecordOrientationListener implements RecordManager.OrientationChangedListener {

    private final RecordFragment fragment;

    private RecordOrientationListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    public static RecordManager.OrientationChangedListener create(RecordFragment fragment) {
        return new RecordOrientationListener(fragment);
    }

    @Override
    public void onOrientationChanged(RecordManager.OrientationChangedListener.Orientation orientation) {
        fragment.lambda$new$2(orientation);
    }
}
