/*
 * Records a bind failure on the shared GT3GeetestUtils state and reports it to whichever of its
 * two listeners are set.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.gt3unbindsdk.Bind.GT3GeetestBind;

class BindErrorHandler implements GT3GeetestBind.BindCallback {
    final GT3GeetestUtils utils;

    BindErrorHandler(GT3GeetestUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onBindError(final String error,final String errorcode) {
        this.utils.noerror = false;
        this.utils.error = error;
        // Strips ASCII letters and keeps everything else, so "ab201" becomes "201"; a null
        // errorcode would throw here.
        this.utils.errorcode = errorcode.replaceAll("[a-zA-Z]", "");
        // The button listener hears an error only while iserror is false, and setting it here
        // mutes later errors for it; gtListener is told every time.
        if (this.utils.gt3ButtonListener != null && !this.utils.iserror) {
            this.utils.iserror = true;
            this.utils.gt3ButtonListener.onError(this.utils.error, this.utils.errorcode);
        }
        if (this.utils.gtListener != null) {
            this.utils.gtListener.gt3DialogOnError(this.utils.errorcode);
        }
    }
}
