/*
 * Stateless TipsPopup dismiss listener shared as one eagerly built instance from get(); a
 * dismissal calls the static RecordFragment.lambda$null$4, so no fragment is referenced.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.molive.gui.common.view.dialog.TipsPopup;

final class RecordCancelCallback implements TipsPopup.TipsDismissListener {

    private static final RecordCancelCallback INSTANCE = new RecordCancelCallback();

    private RecordCancelCallback() {
    }

    public static TipsPopup.TipsDismissListener get() {
        return INSTANCE;
    }

    @Override
    public void onDismissed() {
        RecordFragment.lambda$null$4();
    }
}
