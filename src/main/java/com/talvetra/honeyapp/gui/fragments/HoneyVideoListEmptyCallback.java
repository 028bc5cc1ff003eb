package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.molive.gui.common.view.dialog.TipsPopup;

/**
 * Single shared dismiss listener with no fields: the slide tip needs nothing done when it closes.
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
    }
}
