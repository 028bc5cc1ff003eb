/*
 * Click adapter that sends every click, together with the wrapped listener and the clicked view,
 * through TipsPopup.handleClick. It never calls the wrapped listener itself.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.view.View;

final class ClickListener implements View.OnClickListener {
    private final TipsPopup owner;
    private final View.OnClickListener listener;

    private ClickListener(TipsPopup owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public static View.OnClickListener create(TipsPopup owner, View.OnClickListener listener) {
        return new ClickListener(owner, listener);
    }

    @Override
    public void onClick(View view) {
        owner.handleClick(listener, view);
    }
}
