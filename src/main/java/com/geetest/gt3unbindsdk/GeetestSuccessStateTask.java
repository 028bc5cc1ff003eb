/*
 * Runnable that shows the success state on a SensorButtonListener's button: success animation,
 * success background, success text at full opacity, and the green logo if shown. SuccessStateTask
 * applies the same steps to a ButtonListener's button.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class GeetestSuccessStateTask implements Runnable {
    final SensorButtonListener holder;

    GeetestSuccessStateTask(SensorButtonListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.button.geetestView.startsuccess();
        this.holder.button.setBackground(this.holder.button.getResources().getDrawable(R.drawable.gt3_lin_success_shape));
        this.holder.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getSuccessText());
        // Success text color, which differs from the color the other state tasks use.
        this.holder.button.tvTestGeetest.setTextColor(-15162286);
        this.holder.button.tvTestGeetest.setAlpha(1.0f);
        if (this.holder.button.islogo) {
            this.holder.button.ivGeetestLogo.setImageResource( R.mipmap.gt3logogreen);
        }
    }
}
