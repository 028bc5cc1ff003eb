/*
 * The operations a share client offers: finding and checking the installed Momo app, sending a
 * request from an activity, and passing an incoming intent's answer to a handler.
 */
package com.talvetra.momo.sdk.openapi;

import android.app.Activity;
import android.content.Intent;

/**
 * Share API towards the Momo app.
 */
public interface IMomoShareAPI {
    String getMomoAppInstallUrl();

    boolean handleIntent(Intent intent, IMomoApiEventHandler handler);

    boolean isMomoAppInstalled();

    boolean isMomoAppSupportAPI();

    boolean sendRequest(Activity activity, BaseRequest request);
}
