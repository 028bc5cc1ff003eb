/*
 * Runnable that shows the mDialog of its JsInterface host's dialog when run.
 */
package com.geetest.gt3unbindsdk;

class DialogShowTask implements Runnable {
    final GT3GtDialog.JsInterface host;

    DialogShowTask(GT3GtDialog.JsInterface host) {
        this.host = host;
    }

    @Override
    public void run() {
       this.host.dialog.mDialog.show();
    }
}
