/*
 * Stateless TipsPopup dismiss listener shared as one eagerly built instance from get(); a
 * dismissal calls the static RecordFragment.lambda$null$5, so it holds no fragment reference.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.molive.gui.common.view.dialog.TipsPopup;

final class RecordConfirmCallback implements TipsPopup.TipsDismissListener {

    private static final RecordConfirmCallback INSTANCE = new RecordConfirmCallback();

    private RecordConfirmCallback() {
    }

    public static TipsPopup.TipsDismissListener get() {
        return INSTANCE;
    }

    @Override
    public void onDismissed() {
        RecordFragment.lambda$null$5();
    }
}
