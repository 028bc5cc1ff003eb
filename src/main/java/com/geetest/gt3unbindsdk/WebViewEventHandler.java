/*
 * Forwards GT3GtWebView callbacks to the dialog's gtListener when one is set: page finish calls
 * onCancel, page error calls onSuccess, and a page result calls onStatus.
 */
package com.geetest.gt3unbindsdk;

class WebViewEventHandler implements GT3GtWebView.WebViewCallback {
    final GT3GtDialog dialog;

    WebViewEventHandler(GT3GtDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished() {
        if (this.dialog.gtListener != null) {
            this.dialog.gtListener.onCancel();
        }
    }

    @Override
    public void onPageError() {
        if (this.dialog.gtListener != null) {
            this.dialog.gtListener.onSuccess();
        }
    }

    @Override
    public void onPageResult(final String result, final Boolean status) {
        // Results are passed on only while the dialog's isshow flag is false.
        if (!this.dialog.isshow && this.dialog.gtListener != null) {
            this.dialog.gtListener.onStatus(result, status);
        }
    }
}
