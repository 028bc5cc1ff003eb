/*
 * Touch adapter that forwards every view and event to TipsPopup.handleOuterTouch and returns that
 * result, so the owner decides whether Android treats the event as consumed.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.view.MotionEvent;
import android.view.View;

final class OuterTouchListener implements View.OnTouchListener {
    private final TipsPopup owner;

    private OuterTouchListener(TipsPopup owner) {
        this.owner = owner;
    }

    public static View.OnTouchListener create(TipsPopup owner) {
        return new OuterTouchListener(owner);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return owner.handleOuterTouch(view, event);
    }
}
