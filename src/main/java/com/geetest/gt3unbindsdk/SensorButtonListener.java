/*
 * Relays state callbacks to a GT3GeetestButton. Each callback updates the button's flags on the
 * calling thread and, for visible changes, posts one of this package's state runnables to the
 * Activity passed in; those runnables reach the button through the button field here. The context
 * must be an Activity, since every post casts it.
 */
package com.geetest.gt3unbindsdk;

import android.app.Activity;
import android.content.Context;

class SensorButtonListener implements GT3GeetestUtils.GeetestStateListener {
    final GT3GeetestButton button;
    final Context context;

    SensorButtonListener(GT3GeetestButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void onReady() {
        this.button.candodododo = true;
        // Both branches clear downTime; only the sensor branch resets n and calls onenSensor,
        // after queuing the ready look.
        if (this.button.sensorAvailable) {
            this.button.downTime = false;
            this.button.n = 0;
            ((Activity) this.context).runOnUiThread(new SensorReadyRunnable(this));
            this.button.onenSensor();
        } else {
            this.button.downTime = false;
            ((Activity) this.context).runOnUiThread(new NoSensorReadyRunnable(this));
        }

    }

    @Override
    public void onLocked() {
        this.button.candodododo = false;
    }

    @Override
    public void onAjaxFinished() {
        // Finishing the request re-enables candodododo, as a failure does; onLocked is the only
        // callback that clears it.
        this.button.candodododo = true;
        this.button.ajaxisfinish = true;
    }

    @Override
    public void onScanning() {
        this.button.ajaxisfinish = false;
        // The sensor is stopped before the scanning look is queued, and ajaxisfinish stays false
        // until onAjaxFinished, onSuccess or onFailure.
        this.button.endSensor();
        this.button.downTime = false;
        ((Activity) this.context).runOnUiThread(new ScanStateRunnable(this));
    }

    @Override
    public void onWaiting() {
        ((Activity) this.context).runOnUiThread(new WaitStateRunnable(this));
    }

    @Override
    public void onSuccess() {
        this.button.ajaxisfinish = true;
        ((Activity) this.context).runOnUiThread(new GeetestSuccessStateTask(this));
    }

    @Override
    public void onReset() {
        ((Activity) this.context).runOnUiThread(new DownStateRunnable(this));
    }

    @Override
    public void onFailure(String message, String errorCode) {
        this.button.candodododo = true;
        this.button.ajaxisfinish = true;
        ((Activity) this.context).runOnUiThread(new ErrorStateRunnable(this, errorCode, message));
    }

    @Override
    public void onLogoEnabled() {
        this.button.islogo = true;
        this.button.ivGeetestLogo.setClickable(true);
    }

    @Override
    public void onLogoDisabled() {
        this.button.islogo = false;
        this.button.ivGeetestLogo.setClickable(false);
    }
}
