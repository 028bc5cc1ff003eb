/*
 * Forwards each item selection from a FaceEffectItemView to VideoEffectControlView.access$15000
 * through one shared, stateless listener instance.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

/**
 * 更改选择回调，做成单例
 */
final class EffectItemCallbackOne implements FaceEffectItemView.ItemSelectedListener {
    private EffectItemCallbackOne() {
    }

    /**
     * Created eagerly at class load; getInstance hands out this same object every time.
     */
    private static final EffectItemCallbackOne INSTANCE = new EffectItemCallbackOne();

    public static FaceEffectItemView.ItemSelectedListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onItemSelected(int pos, View item) {
        VideoEffectControlView.access$15000(pos,item);
    }
}
