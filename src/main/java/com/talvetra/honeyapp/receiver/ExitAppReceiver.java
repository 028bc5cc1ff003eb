/*
 * Receives the broadcast whose action is the app package name plus ".action.exit", registering for
 * it on construction and reacting only through a listener set with setReceiveListener.
 */
package com.talvetra.honeyapp.receiver;

import android.content.Context;
import android.content.IntentFilter;

import com.talvetra.honeyapp.DeviceInfoUtil;

public class ExitAppReceiver extends BaseReceiver {
    //退出主程序的广播事件
    public static final String EXIT_ACTION = DeviceInfoUtil.getPackageName() + ".action.exit";

    public ExitAppReceiver(Context context) {
        super(context);
        IntentFilter exitFilter = new IntentFilter(EXIT_ACTION);
        registerFilter(exitFilter);
    }

}
