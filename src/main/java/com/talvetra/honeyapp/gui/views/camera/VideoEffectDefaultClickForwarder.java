/*
 * Single shared click listener, created eagerly and holding no state. Every click and its view go
 * to the static VideoEffectControlView.handleDefaultClick.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class VideoEffectDefaultClickForwarder implements View.OnClickListener {

    private static final VideoEffectDefaultClickForwarder instance = new VideoEffectDefaultClickForwarder();

    private VideoEffectDefaultClickForwarder() {

    }

    public static View.OnClickListener getInstance() {

        return instance;
    }

    @Override
    public void onClick(View view) {

        VideoEffectControlView.handleDefaultClick(view);
    }
}
