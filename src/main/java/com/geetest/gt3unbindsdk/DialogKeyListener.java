/*
 * Handles key events on the verification dialog. Any key event tells the button listener the
 * dialog closed. The back key also reports close code 3 and dismisses through gt3Testdismiss.
 */
package com.geetest.gt3unbindsdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final GT3GeetestUtils utils;

    DialogKeyListener(GT3GeetestUtils utils) {
        this.utils = utils;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Runs for every key event, before the key code is checked.
        if (this.utils.gt3ButtonListener != null) {
            this.utils.gt3ButtonListener.onDialogClosed();
        }
        boolean consume = false;
        // Repeat count 0 ignores auto-repeat while the key is held. Returning true consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            consume = true;
            if (this.utils.gtListener != null) {
                this.utils.gtListener.gt3CloseDialog(3);
            }
            this.utils.gt3Testdismiss();
        }
        return consume;
    }
}
