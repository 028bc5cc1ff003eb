/*
 * Shared TipsPopup dismiss listener. When the tip closes, onDismissed calls the static
 * RecordFragment$14.access$6500 with no arguments.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.molive.gui.common.view.dialog.TipsPopup;

final class RecordStopCallback implements TipsPopup.TipsDismissListener {

    /**
     * Created once when the class loads, and every getInstance call returns this object. Because
     * the class has no fields, one instance serves all callers.
     */
    private final static RecordStopCallback INSTANCE = new RecordStopCallback();

    private RecordStopCallback() {
    }

    /**
     * Return the callback instance.
     *
     * @return the callback
     */
    public static TipsPopup.TipsDismissListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDismissed() {
        RecordFragment$14.access$6500();
    }
}
