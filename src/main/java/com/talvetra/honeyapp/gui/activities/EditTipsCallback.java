/*
 * Shares one stateless TipsPopup dismiss listener, and each onDismissed call goes straight to
 * VideoControllerActivity._lambda$showEditTips$12 with no arguments.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.molive.gui.common.view.dialog.TipsPopup;

final class EditTipsCallback implements TipsPopup.TipsDismissListener {
    /**
     * Built once when the class loads; instance() returns this same object, which works because
     * the listener holds no state.
     */
    private static final EditTipsCallback INSTANCE = new EditTipsCallback();

    private EditTipsCallback() {
    }

    public static TipsPopup.TipsDismissListener instance() {
        return INSTANCE;
    }

    @Override
    public void onDismissed() {
        VideoControllerActivity._lambda$showEditTips$12();
    }
}
