/*
 * Runnable that puts the button in its failure state: fail animation, failure background, gray
 * logo if shown, the error code in its own visible label, and a message chosen by that code. The
 * main text is dimmed to half opacity.
 */
package com.geetest.gt3unbindsdk;

import android.view.View;

import com.geetest.sdk.R;

class FailureStateTask implements Runnable {
    final ButtonListener owner;
    final String errorCode;
    final String errorMessage;

    /**
     * The error code comes before the message in the arguments.
     */
    FailureStateTask(ButtonListener owner, String errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        this.owner.button.geetestView.onfail();
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_file_shape));
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        }
        this.owner.button.tverrorcode.setText(errorCode);
        this.owner.button.tverrorcode.setVisibility(View.VISIBLE);
        // Codes 202 and 204 show the overtime text and 203 shows the getClockgeet text. Any other
        // code, including null, shows errorMessage as given.
        if (!("202".equals(errorCode) || "204".equals(errorCode))) {
            if ("203".equals(errorCode)) {
                this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getClockgeet());
            } else {
                this.owner.button.tvTestGeetest.setText(this.errorMessage);
            }
        } else {
            this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getOvertime());
        }
        // The tverror view is made visible for every failure code.
        this.owner.button.tverror.setVisibility(View.VISIBLE);
        this.owner.button.tvTestGeetest.setTextColor( -13092808);
        this.owner.button.tvTestGeetest.setAlpha(0.5f);
    }
}
