/*
 * Receives GT3GtDialog events and turns them into calls on the GT3GeetestUtils listeners: results,
 * close, readiness and load errors. A successful result either goes straight to a custom listener
 * or is delivered and then passed to a new AppValidateTask. A failed result shakes the shared
 * static dialog. A five-slot history of cancel times is also kept to toggle a stored debug flag.
 */
package com.geetest.gt3unbindsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

class DialogEventHandler implements GT3GtDialog.GtListener {
    final GT3GeetestUtils utils;
    /**
     * Sliding window of the last five onCancel times from SystemClock.uptimeMillis, with the
     * oldest at index 0.
     */
    long[] clickTimestamps;

    DialogEventHandler(GT3GeetestUtils utils) {
        this.utils = utils;
        this.clickTimestamps = new long[5];
    }

    @Override
    public void onResult(boolean suc, String result) {
        if (suc) {
            if (this.utils.gtListener != null) {
                // A custom listener gets both the success flag and the result, and no
                // AppValidateTask is started.
                if (this.utils.gtListener.gtSetIsCustom()) {
                    this.utils.gtListener.gt3GetDialogResult(suc, result);
                    return;
                }
                this.utils.gtListener.gt3GetDialogResult(result);
                // Non-custom path: the result goes to the listener and is also the only argument
                // to a new AppValidateTask.
                this.utils.gtappvalidatetask = this.utils.new AppValidateTask();
                this.utils.gtappvalidatetask.execute(new String[]{result});
                return;
            }
            // Without gtListener, a successful result is dropped.
            return;
        }
        // Any failed result shakes the dialog, whether or not a listener is set.
        GT3GeetestUtils.dialog.shakeDialog();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onClose() {
        if (this.utils.gt3ButtonListener != null) {
            this.utils.gt3ButtonListener.onError("\u5df2\u5173\u95ed,\u8bf7\u91cd\u8bd5", "");
        }
        if (this.utils.gtListener != null) {
            this.utils.gtListener.gt3CloseDialog(1);
        }
    }

    @Override
    public void onRetry() {
    }

    // Five calls within 700 ms toggle the stored debug flag.
    @Override
    public void onCancel() {
        // Shifts every entry one slot left, dropping the oldest, so the newest time can go in the
        // last slot.
        System.arraycopy(this.clickTimestamps, 1, this.clickTimestamps, 0, this.clickTimestamps.length - 1);
        this.clickTimestamps[this.clickTimestamps.length - 1] = SystemClock.uptimeMillis();
        // Example: calls at 1000, 1100, 1200, 1300 and 1500 ms leave 1000 in slot 0; 1000 >= 1500
        // - 700, so the flag flips.
        if (this.clickTimestamps[0] >= SystemClock.uptimeMillis() - 700) {
            SharedPreferences sharedPreferences = this.utils.context.getSharedPreferences("mydata", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("isdebug", false)) {
                sharedPreferences.edit().putBoolean("isdebug", false).apply();
            } else {
                sharedPreferences.edit().putBoolean("isdebug", true).apply();
            }
        }
    }

    @Override
    public void onStatus(final String message, final Boolean status) {
        if (this.utils.gt3ButtonListener != null) {
            this.utils.gt3ButtonListener.onDialogReady();
        }
        if (this.utils.gtListener != null) {
            this.utils.gtListener.gt3DialogReady();
        }
        if (status.booleanValue()) {
            if (this.utils.gt3ButtonListener != null) {
                this.utils.gt3ButtonListener.onDialogLoaded();
            }
        } else if (this.utils.gtListener != null && !this.utils.iserror) {
            if (this.utils.gt3ButtonListener != null) {
                this.utils.gt3ButtonListener.onError("\u7f51\u7edc\u4e0d\u7ed9\u529b", message);
            }
            this.utils.gtListener.gt3DialogOnError(message);
        }
    }
}
