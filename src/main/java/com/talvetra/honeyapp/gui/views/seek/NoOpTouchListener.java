/*
 * Shared, stateless touch listener that never consumes an event: onTouch always returns false, so
 * the touched view's own handling still runs.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {

    private static final NoOpTouchListener INSTANCE = new NoOpTouchListener();

    private NoOpTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
