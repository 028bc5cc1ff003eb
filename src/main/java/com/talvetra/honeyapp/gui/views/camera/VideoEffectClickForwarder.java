/*
 * Click listener bound to one VideoEffectControlView. Each click passes the clicked view to that
 * control's handleEffectClick, and the forwarder holds nothing but the stored reference.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class VideoEffectClickForwarder implements View.OnClickListener {

    private final VideoEffectControlView view;

    private VideoEffectClickForwarder(VideoEffectControlView view) {
        this.view = view;
    }

    public static View.OnClickListener create(VideoEffectControlView videoEffectControlView) {

        return new VideoEffectClickForwarder(videoEffectControlView);
    }

    @Override
    public void onClick(View view) {

        this.view.handleEffectClick(view);
    }
}
