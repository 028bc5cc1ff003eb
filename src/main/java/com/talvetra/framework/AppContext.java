package com.talvetra.framework;

import android.content.Context;

import com.talvetra.honeyapp.DeviceInfoUtil;

/**
 * Entry point through which the application hands its context to the framework helpers.
 */
public class AppContext {

    public static void init(Context context) {
        DeviceInfoUtil.setAppContext(context);
    }
}
