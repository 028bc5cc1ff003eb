/*
 * Touch listener that passes each event to an AbsFilterControlView's onTouch and returns its
 * result. The control view alone decides whether the touch is consumed.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.view.MotionEvent;
import android.view.View;

final class FilterTouchForwarder implements View.OnTouchListener {

    private final AbsFilterControlView filterControl;

    private FilterTouchForwarder(AbsFilterControlView filterControl) {
        this.filterControl = filterControl;
    }

    public static View.OnTouchListener create(AbsFilterControlView absFilterControlView) {

        return new FilterTouchForwarder(absFilterControlView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        return filterControl.onTouch(view, event);
    }
}
