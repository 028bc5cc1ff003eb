/*
 * Runnable that dismisses its JsInterface host's dialog when run, the same action
 * DialogDismissTask takes.
 */
package com.geetest.gt3unbindsdk;

class DialogHideTask implements Runnable {
    final GT3GtDialog.JsInterface host;

    DialogHideTask(GT3GtDialog.JsInterface host) {
        this.host = host;
    }

    @Override
    public void run() {
            this.host.dialog.dismiss();
    }
}
