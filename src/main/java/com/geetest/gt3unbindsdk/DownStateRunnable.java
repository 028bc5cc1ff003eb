/*
 * Runnable that SensorButtonListener.onReset posts to the UI thread to return the button to its
 * start look: startdown on geetestView, the click background, a gray logo when islogo is set, and
 * the normal prompt at full opacity.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class DownStateRunnable implements Runnable {
    final SensorButtonListener owner;

    DownStateRunnable(SensorButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.geetestView.startdown();
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_click_shape));
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        }

        this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getNormalText());
        this.owner.button.tvTestGeetest.setTextColor(-13092808);
        this.owner.button.tvTestGeetest.setAlpha(1.0F);
    }
}
