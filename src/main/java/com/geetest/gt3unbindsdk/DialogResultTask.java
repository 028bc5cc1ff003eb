/*
 * Runnable that hands a dialog result to the dialog's gtListener, if one is set, with success true
 * only when type is 1.
 */
package com.geetest.gt3unbindsdk;

class DialogResultTask implements Runnable {
    final int type;
    final GT3GtDialog.JsInterface host;
    final String message;

    DialogResultTask(GT3GtDialog.JsInterface host, int type, String message) {
        this.host = host;
        this.type = type;
        this.message = message;
    }

    @Override
    public void run() {
        // Example: type 1 with message m calls onResult(true, m); type 0 or 2 calls
        // onResult(false, m).
        if (this.type == 1) {
            if (this.host.dialog.gtListener != null) {
                this.host.dialog.gtListener.onResult(true, this.message);
            }
        } else if (this.host.dialog.gtListener != null) {
            this.host.dialog.gtListener.onResult(false, this.message);
        }
    }
}
