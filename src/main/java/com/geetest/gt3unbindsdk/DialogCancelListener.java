/*
 * On dialog cancel, tells the button listener the dialog closed and reports close code 2 to
 * gtListener; DialogEventHandler.onClose reports 1 and DialogKeyListener reports 3.
 */
package com.geetest.gt3unbindsdk;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final GT3GeetestUtils utils;

    DialogCancelListener(GT3GeetestUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.utils.gt3ButtonListener != null) {
            this.utils.gt3ButtonListener.onDialogClosed();
        }
        if (this.utils.gtListener != null) {
            this.utils.gtListener.gt3CloseDialog(2);
        }
    }
}
