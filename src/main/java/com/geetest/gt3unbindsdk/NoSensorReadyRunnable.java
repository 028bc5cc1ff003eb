/*
 * Runnable that SensorButtonListener.onReady posts when no sensor is available. It sets the click
 * background, grays the logo if islogo is set and shows the normal prompt at full opacity, then
 * calls startdown on geetestView last.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class NoSensorReadyRunnable implements Runnable {
    final SensorButtonListener owner;

    NoSensorReadyRunnable(SensorButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_click_shape));
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        }

        this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getNormalText());
        this.owner.button.tvTestGeetest.setTextColor(-13092808);
        this.owner.button.tvTestGeetest.setAlpha(1.0F);
        this.owner.button.geetestView.startdown();
    }
}
