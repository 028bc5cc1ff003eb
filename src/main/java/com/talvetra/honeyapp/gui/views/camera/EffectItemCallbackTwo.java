/*
 * Single shared, stateless listener that passes each selected position and item view straight to
 * VideoEffectControlView.access$15100.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class EffectItemCallbackTwo implements FaceEffectItemView.ItemSelectedListener {
    /**
     * Built once at class load; the private constructor keeps it the only instance.
     */
    private static final EffectItemCallbackTwo INSTANCE = new EffectItemCallbackTwo();

    private EffectItemCallbackTwo() {
    }

    public static FaceEffectItemView.ItemSelectedListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onItemSelected(int pos, View item) {
        VideoEffectControlView.access$15100(pos,item);
    }
}
