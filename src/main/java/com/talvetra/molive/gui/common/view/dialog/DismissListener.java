/*
 * Turns a popup dismissal into a call to its TipsPopup owner's handleDismiss. It keeps no state
 * beyond the owner given to create.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.widget.PopupWindow;

final class DismissListener implements PopupWindow.OnDismissListener {
    private final TipsPopup owner;

    private DismissListener(TipsPopup owner) {
        this.owner = owner;
    }

    public static PopupWindow.OnDismissListener create(TipsPopup owner) {
        return new DismissListener(owner);
    }

    @Override
    public void onDismiss() {
        owner.handleDismiss();
    }
}
