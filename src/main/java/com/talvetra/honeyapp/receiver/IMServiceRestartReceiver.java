/*
 * Holds action-name constants for a service-restart broadcast and three system broadcasts; its
 * onReceive reads the intent action and returns.
 */
package com.talvetra.honeyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMServiceRestartReceiver extends BroadcastReceiver {
    //异常关闭Service重新绑定的广播事件
    public static final String RESTART_SERVICE_ACTION = "com.kill.service.restart";

    public static final String PACKAGE_RESTARTED_ACTION = "android.intent.action.PACKAGE_RESTARTED";
    public static final String USER_PRESENT_ACTION = "android.intent.action.USER_PRESENT";
    public static final String RINGER_MODE_ACTION = "android.media.RINGER_MODE_CHANGED";

    public IMServiceRestartReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    }
}
