/*
 * Listens for the end of media processing and then refreshes the activity's seek bar container, if
 * there is one. Progress updates are ignored.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.moment.listener.MediaListeners;

class PreviewProcessListener implements MediaListeners.ProcessListener {
    final PreviewSurfaceListener surfaceListener;

    PreviewProcessListener(final PreviewSurfaceListener listener) {
        this.surfaceListener = listener;
    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onProcessFinished() {
        surfaceListener.activity.log.debug("lisi: onProcessFinished");
        if (surfaceListener.activity.mSeekBarContainer != null) {
            surfaceListener.activity.mSeekBarContainer.refresh();
        }
    }
}
