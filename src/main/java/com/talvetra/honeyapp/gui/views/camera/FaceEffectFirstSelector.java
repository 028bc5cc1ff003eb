/*
 * Shared listener with no state that sends every item selection, position and view unchanged, to
 * the static VideoEffectControlView.handleFirstFaceEffect. getInstance returns the one eagerly
 * created object.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class FaceEffectFirstSelector implements FaceEffectItemView.ItemSelectedListener {

    private static final FaceEffectFirstSelector instance = new FaceEffectFirstSelector();

    private FaceEffectFirstSelector() {

    }

    public static FaceEffectItemView.ItemSelectedListener getInstance() {

        return instance;
    }

    @Override
    public void onItemSelected(int position, View itemView) {

        VideoEffectControlView.handleFirstFaceEffect(position, itemView);
    }
}
