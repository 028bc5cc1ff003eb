/*
 * Runnable that SensorButtonListener.onWaiting posts. It runs startfinish on geetestView, sets the
 * wait background and shows the wait prompt at half opacity, leaving the logo untouched.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class WaitStateRunnable implements Runnable {
    final SensorButtonListener owner;

    WaitStateRunnable(SensorButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.geetestView.startfinish();
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_wait_shape));
        this.owner.button.tvTestGeetest.setTextColor(-13092808);
        this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getWaitText());
        this.owner.button.tvTestGeetest.setAlpha(0.5F);
    }
}
