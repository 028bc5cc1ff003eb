/*
 * Shared listener with no state that sends every item selection, position and view unchanged, to
 * the static VideoEffectControlView.handleSecondFaceEffect. getInstance returns the one eagerly
 * created object.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class FaceEffectSecondSelector implements FaceEffectItemView.ItemSelectedListener {

    private static final FaceEffectSecondSelector instance = new FaceEffectSecondSelector();

    private FaceEffectSecondSelector() {

    }

    public static FaceEffectItemView.ItemSelectedListener getInstance() {

        return instance;
    }

    @Override
    public void onItemSelected(int position, View itemView) {

        VideoEffectControlView.handleSecondFaceEffect(position, itemView);
    }
}
