/*
 * Builds multi-line text with one labelled field per line, joined by BlockInfo.LINE_BREAK: the
 * app's package, version name and code, build number, then the device maker and model and the SDK
 * level.
 */
package com.talvetra.blockmonitor;

import android.os.Build;

import com.talvetra.honeyapp.DeviceInfoUtil;

/**
 * The app and device a block report comes from, as text.
 */
class AppInfoCollector {

    @Override
    public String toString() {
        return "package:" + DeviceInfoUtil.getPackageName() + BlockInfo.LINE_BREAK
                + "version:" + DeviceInfoUtil.getVersionName() + "(" + DeviceInfoUtil.getVersionCode() + ")" + BlockInfo.LINE_BREAK
                + "build:" + DeviceInfoUtil.getAppBuildNumber() + BlockInfo.LINE_BREAK
                + "device:" + Build.MANUFACTURER + " " + Build.MODEL + BlockInfo.LINE_BREAK
                + "sdk:" + Build.VERSION.SDK_INT;
    }
}
