/*
 * Runnable that shows the success state on a ButtonListener's button: success animation, success
 * background, success text at full opacity in the success color, and the green logo if the logo is
 * shown.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class SuccessStateTask implements Runnable {
    final ButtonListener owner;

    SuccessStateTask(ButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.geetestView.startsuccess();
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_success_shape));
        this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getSuccessText());
        // Success color, shared with GeetestSuccessStateTask and different from the other state
        // tasks.
        this.owner.button.tvTestGeetest.setTextColor( -15162286);
        this.owner.button.tvTestGeetest.setAlpha(1.0f);
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogreen);
        }
    }
}
