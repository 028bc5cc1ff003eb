/*
 * Runnable that dismisses the dialog held by its JsInterface host when run.
 */
package com.geetest.gt3unbindsdk;

class DialogDismissTask implements Runnable {
    final GT3GtDialog.JsInterface host;

    DialogDismissTask(GT3GtDialog.JsInterface host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.dialog.dismiss();
    }
}
