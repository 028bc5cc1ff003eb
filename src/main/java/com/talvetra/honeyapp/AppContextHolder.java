package com.talvetra.honeyapp;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Gives code outside the UI the application context that DeviceInfoUtil holds.
 */
public class AppContextHolder {

    public static Context getContext() {
        return DeviceInfoUtil.getAppContext();
    }

    public static ContentResolver getContentResolver() {
        return DeviceInfoUtil.getContentResolver();
    }
}
