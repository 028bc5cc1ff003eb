/*
 * Click listener tied to a single VideoEffectControlView. create wraps the control, and onClick
 * passes each clicked view to the control's handleSwitchClick.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class VideoEffectSwitchClickForwarder implements View.OnClickListener {

    private final VideoEffectControlView view;

    private VideoEffectSwitchClickForwarder(VideoEffectControlView view) {
        this.view = view;
    }

    public static View.OnClickListener create(VideoEffectControlView videoEffectControlView) {

        return new VideoEffectSwitchClickForwarder(videoEffectControlView);
    }

    @Override
    public void onClick(View view) {

        this.view.handleSwitchClick(view);
    }
}
