/*
 * Runnable that starts the button's GeetestView animation and then applies the clicked styling:
 * click background, gray logo if shown, normal text at full opacity.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class ClickStateTask implements Runnable {
    final ButtonListener owner;

    ClickStateTask(ButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
       this.owner.button.geetestView.start();
       this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_click_shape));
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        }
        this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getNormalText());
        // The same fixed text color that the other non-success state tasks use.
        this.owner.button.tvTestGeetest.setTextColor( -13092808);
        this.owner.button.tvTestGeetest.setAlpha( 1.0f);
    }
}
