/*
 * Runnable that SensorButtonListener.onScanning posts after stopping the sensor. On the UI thread
 * it starts the scanning animation on geetestView, switches to the background shape, grays the
 * logo when islogo is set and shows the getJianceText prompt fully opaque.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class ScanStateRunnable implements Runnable {
    final SensorButtonListener owner;

    ScanStateRunnable(SensorButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.geetestView.startscanning();
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_bg_shape));
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        }

        this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getJianceText());
        this.owner.button.tvTestGeetest.setTextColor(-13092808);
        this.owner.button.tvTestGeetest.setAlpha(1.0F);
    }
}
