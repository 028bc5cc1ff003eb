/*
 * Touch adapter that passes each view and event to TipsPopup.handleTouch; returning that method's
 * result lets the owner decide whether the event is consumed.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
    private final TipsPopup owner;

    private TouchListener(TipsPopup owner) {
        this.owner = owner;
    }

    public static View.OnTouchListener create(TipsPopup owner) {
        return new TouchListener(owner);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return owner.handleTouch(view, event);
    }
}
