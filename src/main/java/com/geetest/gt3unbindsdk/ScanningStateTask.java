/*
 * Runnable that puts the button in its scanning state: scanning animation, base background, gray
 * logo if shown, and the getJianceText message at full opacity.
 */
package com.geetest.gt3unbindsdk;

import com.geetest.sdk.R;

class ScanningStateTask implements Runnable {
    final ButtonListener owner;

    ScanningStateTask(ButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.button.geetestView.startscanning();
        // The only state task that uses the base background shape.
        this.owner.button.setBackground(this.owner.button.getResources().getDrawable( R.drawable.gt3_lin_bg_shape));
        if (this.owner.button.islogo) {
            this.owner.button.ivGeetestLogo.setImageResource( R.mipmap.gt3logogray);
        }
        this.owner.button.tvTestGeetest.setText( new Gt3GeetestTestMsg().getJianceText());
        this.owner.button.tvTestGeetest.setTextColor( -13092808);
        this.owner.button.tvTestGeetest.setAlpha( 1.0f);
    }
}
