package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.molive.gui.common.view.dialog.TipsPopup;

/**
 * Single shared dismiss listener with no fields. Every dismissal calls access$9600, whichever
 * popup closed.
 */
final class HoneyVideoListEmptyCallback implements TipsPopup.TipsDismissListener {

    private final static HoneyVideoListEmptyCallback INSTANCE = new HoneyVideoListEmptyCallback();

    private HoneyVideoListEmptyCallback() {
    }

    /**
     * Return the instance of this callback.
     *
     * @return the callback instance
     */
    public static TipsPopup.TipsDismissListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDismissed() {
        HoneyVideoListFragment.access$9600();
    }
}
