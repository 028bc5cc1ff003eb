/*
 * Runnable that moves the button to its waiting state: finish animation, wait background, and wait
 * text at half opacity; the logo image is left as it was.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class FinishStateTask implements Runnable {
    final ButtonListener owner;

    FinishStateTask(ButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.geetestView.startfinish();
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_wait_shape));
        this.owner.button.tvTestGeetest.setTextColor( -13092808);
        this.owner.button.tvTestGeetest.setText( new Gt3GeetestTestMsg().getWaitText());
        this.owner.button.tvTestGeetest.setAlpha(0.5f);
    }
}
