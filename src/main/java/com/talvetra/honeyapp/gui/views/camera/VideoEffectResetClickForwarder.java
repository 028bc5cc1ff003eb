/*
 * Shared click listener with no state, created eagerly. Every click it receives goes, with the
 * clicked view, to the static VideoEffectControlView.handleResetClick.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class VideoEffectResetClickForwarder implements View.OnClickListener {

    private static final VideoEffectResetClickForwarder instance = new VideoEffectResetClickForwarder();

    private VideoEffectResetClickForwarder() {

    }

    public static View.OnClickListener getInstance() {

        return instance;
    }

    @Override
    public void onClick(View view) {

        VideoEffectControlView.handleResetClick(view);
    }
}
