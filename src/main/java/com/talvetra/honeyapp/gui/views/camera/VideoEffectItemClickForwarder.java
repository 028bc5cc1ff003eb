/*
 * Click listener bound to one VideoEffectControlView that hands each clicked view to the control's
 * handleItemClick. It can only be built through create, since the constructor is private.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class VideoEffectItemClickForwarder implements View.OnClickListener {

    private final VideoEffectControlView view;

    private VideoEffectItemClickForwarder(VideoEffectControlView view) {
        this.view = view;
    }

    public static View.OnClickListener create(VideoEffectControlView videoEffectControlView) {

        return new VideoEffectItemClickForwarder(videoEffectControlView);
    }

    @Override
    public void onClick(View view) {

        this.view.handleItemClick(view);
    }
}
