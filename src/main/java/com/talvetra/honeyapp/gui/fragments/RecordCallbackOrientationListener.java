/*
 * Adapts RecordManager orientation events to a RecordFragment.Callback7. Each orientation is
 * passed unchanged to its lambda$onPause$0. Instances come only from create, because the
 * constructor is private.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.honeyapp.media.device.RecordManager;

final class RecordCallbackOrientationListener implements RecordManager.OrientationChangedListener {

    private final RecordFragment.Callback7 fragment;

    private RecordCallbackOrientationListener(RecordFragment.Callback7 fragment) {
        this.fragment = fragment;
    }

    public static RecordManager.OrientationChangedListener create(RecordFragment.Callback7 fragment) {
        return new RecordCallbackOrientationListener(fragment);
    }

    @Override
    public void onOrientationChanged(RecordManager.OrientationChangedListener.Orientation orientation) {
        fragment.lambda$onPause$0(orientation);
    }
}
