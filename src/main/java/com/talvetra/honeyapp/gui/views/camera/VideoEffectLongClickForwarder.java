/*
 * Long-click listener that passes each long press to a VideoEffectControlView's handleLongClick
 * and returns its result. The control therefore decides whether the long press is consumed.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class VideoEffectLongClickForwarder implements View.OnLongClickListener {

    private final VideoEffectControlView view;

    private VideoEffectLongClickForwarder(VideoEffectControlView view) {
        this.view = view;
    }

    public static View.OnLongClickListener create(VideoEffectControlView videoEffectControlView) {

        return new VideoEffectLongClickForwarder(videoEffectControlView);
    }

    @Override
    public boolean onLongClick(View view) {

        return this.view.handleLongClick(view);
    }
}
