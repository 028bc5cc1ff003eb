/*
 * Runnable that SensorButtonListener.onFailure posts to show the failure look on the UI thread. It
 * writes the error code into tverrorcode, picks the prompt text from that code, reveals tverror
 * and dims the prompt to half opacity.
 */
package com.geetest.gt3unbindsdk;

import android.view.View;

import com.geetest.sdk.R;

class ErrorStateRunnable implements Runnable {
    final SensorButtonListener listener;
    final String errorCode;
    final String message;

    ErrorStateRunnable(SensorButtonListener listener, String errorCode, String message) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        this.listener.button.geetestView.onfail();
        this.listener.button.setBackground(this.listener.button.getResources().getDrawable(R.drawable.gt3_lin_file_shape));
        if (this.listener.button.islogo) {
            this.listener.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        }

        this.listener.button.tverrorcode.setText(this.errorCode);
        this.listener.button.tverrorcode.setVisibility(View.VISIBLE);
        // "202" and "204" both show getOvertime, "203" shows getClockgeet, and any other code,
        // null included, shows message unchanged; for example, code "500" with message "x"
        // displays "x".
        if (!"202".equals(this.errorCode) && !"204".equals(this.errorCode)) {
            if ("203".equals(this.errorCode)) {
                this.listener.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getClockgeet());
            } else {
                this.listener.button.tvTestGeetest.setText(this.message);
            }
        } else {
            this.listener.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getOvertime());
        }

        this.listener.button.tverror.setVisibility(View.VISIBLE);
        this.listener.button.tvTestGeetest.setTextColor(-13092808);
        this.listener.button.tvTestGeetest.setAlpha(0.5F);
    }
}
