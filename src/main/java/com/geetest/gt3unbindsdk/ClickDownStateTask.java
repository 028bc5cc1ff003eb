/*
 * Runnable that puts the owner's button in its clicked look: click background, gray logo when the
 * logo is shown, normal text at full opacity, then the down animation on its GeetestView.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class ClickDownStateTask implements Runnable {
    final ButtonListener owner;

    ClickDownStateTask(ButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable(R.drawable.gt3_lin_click_shape));
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource(R.mipmap.gt3logogray);
        }
        this.owner.button.tvTestGeetest.setText(new Gt3GeetestTestMsg().getNormalText());
        this.owner.button.tvTestGeetest.setTextColor( -13092808);
        this.owner.button.tvTestGeetest.setAlpha( 1.0f);
        // Here startdown runs after the styling; DownStateTask runs it before.
        this.owner.button.geetestView.startdown();
    }
}
