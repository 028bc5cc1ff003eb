/*
 * Turns state callbacks into flag changes on the owning GT3GeetestButton and, for each visible
 * change, posts a task with runOnUiThread on the button's context, which must be an Activity for
 * the cast to succeed. Flags such as candodododo, downTime and ajaxisfinish are written on the
 * calling thread, while the posted tasks do the view work.
 */
package com.geetest.gt3unbindsdk;

import android.app.Activity;

class ButtonListener implements GT3GeetestUtils.GeetestStateListener {
    final GT3GeetestButton button;

    ButtonListener(GT3GeetestButton button) {
        this.button = button;
    }

    @Override
    public void onReady() {
        this.button.candodododo = true;
        // With a sensor, n is reset to 0 and onenSensor runs after the ready task is queued;
        // without one, only the down-state task is posted.
        if (this.button.sensorAvailable) {
            this.button.downTime = false;
            this.button.n = 0;
            ((Activity) this.button.context).runOnUiThread(new ClickStateTask(this));
            this.button.onenSensor();
        } else {
            this.button.downTime = false;
            ((Activity) this.button.context).runOnUiThread(new ClickDownStateTask(this));
        }

    }

    @Override
    public void onLocked() {
        this.button.candodododo = false;
    }

    @Override
    public void onAjaxFinished() {
        this.button.ajaxisfinish = true;
    }

    @Override
    public void onScanning() {
        this.button.ajaxisfinish = false;
        // The sensor is stopped and ajaxisfinish cleared before the scanning look is queued;
        // onSuccess and onFailure set ajaxisfinish back to true.
        this.button.endSensor();
        this.button.downTime = false;
        ((Activity) this.button.context).runOnUiThread(new ScanningStateTask(this));
    }

    @Override
    public void onWaiting() {
        ((Activity) this.button.context).runOnUiThread(new FinishStateTask(this));
    }

    @Override
    public void onSuccess() {
        this.button.ajaxisfinish = true;
        ((Activity) this.button.context).runOnUiThread(new SuccessStateTask(this));
    }

    @Override
    public void onReset() {
        ((Activity) this.button.context).runOnUiThread(new DownStateTask(this));
    }

    @Override
    public void onFailure(String message, String errorCode) {
        this.button.ajaxisfinish = true;
        ((Activity) this.button.context).runOnUiThread(new FailureStateTask(this, errorCode, message));
    }

    @Override
    public void onLogoEnabled() {
        // Logo changes are applied to the view directly here rather than posted to the UI thread.
        this.button.islogo = true;
        this.button.ivGeetestLogo.setClickable(true);
    }

    @Override
    public void onLogoDisabled() {
        this.button.islogo = false;
        this.button.ivGeetestLogo.setClickable(false);
    }
}
