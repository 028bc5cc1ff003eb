/*
 * Click listener bound to one FaceEffectItemView and to an item position fixed at creation. Each
 * click passes that position and the clicked view to the item view's handleItemClick.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.View;

final class FaceEffectClickForwarder implements View.OnClickListener {

    private final FaceEffectItemView view;
    private final int position;

    private FaceEffectClickForwarder(FaceEffectItemView view, int position) {
        this.view = view;
        this.position = position;
    }

    public static View.OnClickListener create(FaceEffectItemView view, int position) {

        return new FaceEffectClickForwarder(view, position);
    }

    @Override
    public void onClick(View v) {

        view.handleItemClick(position, v);
    }
}
