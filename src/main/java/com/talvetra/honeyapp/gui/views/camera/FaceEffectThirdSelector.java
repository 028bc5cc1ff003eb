/*
 * Shared listener with no state that sends every item selection, position and view unchanged, to
 * the static VideoEffectControlView.handleThirdFaceEffect. getInstance returns the one eagerly
 * created object.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class FaceEffectThirdSelector implements FaceEffectItemView.ItemSelectedListener {

    private static final FaceEffectThirdSelector instance = new FaceEffectThirdSelector();

    private FaceEffectThirdSelector() {

    }

    public static FaceEffectItemView.ItemSelectedListener getInstance() {

        return instance;
    }

    @Override
    public void onItemSelected(int position, View itemView) {

        VideoEffectControlView.handleThirdFaceEffect(position, itemView);
    }
}
