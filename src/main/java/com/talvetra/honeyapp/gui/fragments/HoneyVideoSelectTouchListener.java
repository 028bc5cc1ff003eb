/*
 * Touch listener for HoneyVideoSelectFragment that hands the stored fragment, the touched view and
 * the MotionEvent to the static access$14600.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.MotionEvent;
import android.view.View;

final class HoneyVideoSelectTouchListener implements View.OnTouchListener {

    private final HoneyVideoSelectFragment fragment;

    /**
     * Private, so create is the only way to get one, and each call to create returns a new
     * listener.
     */
    private HoneyVideoSelectTouchListener(HoneyVideoSelectFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create an OnTouchListener.
     *
     * @param fragment the target fragment
     * @return OnTouchListener
     */
    public static View.OnTouchListener create(HoneyVideoSelectFragment fragment) {
        return new HoneyVideoSelectTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The boolean from access$14600 becomes onTouch's result, and under View.OnTouchListener a
        // true result marks the event as consumed.
        return HoneyVideoSelectFragment.access$14600(fragment, view, motionEvent);
    }
}
