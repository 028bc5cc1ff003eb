/*
 * Each static method forwards its arguments unchanged to one DeviceInfoUtil call and returns that
 * call's result, with no checks or caching of its own.
 */
package com.talvetra.framework;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;

/**
 * The framework's name for the application-wide device helpers; the work is done by DeviceInfoUtil.
 */
public class DeviceUtils {

    /**
     * AppContext.init is where the application passes its context to DeviceInfoUtil.
     */
    public static Context getContext() {
        return DeviceInfoUtil.getAppContext();
    }

    public static ContentResolver getAppContentResolver() {
        return DeviceInfoUtil.getContentResolver();
    }

    public static int dipToPx(float dip) {
        return DeviceInfoUtil.dipToPx(dip);
    }

    public static boolean isWifiConnected() {
        return DeviceInfoUtil.isWifiConnected();
    }

    public static int getScreenWidth() {
        return DeviceInfoUtil.getScreenWidth();
    }

    public static int getStatusBarHeight() {
        return DeviceInfoUtil.getStatusBarHeight();
    }

    /**
     * The forwarded call is named getDimenPixelSize, not getDimensionPixelSize.
     */
    public static int getDimensionPixelSize(int resId) {
        return DeviceInfoUtil.getDimenPixelSize(resId);
    }

    /**
     * The keyboard helpers take the caller's context plus a view or activity, and pass them on as
     * given. showKeyboard maps to showSoftInput.
     */
    public static void showKeyboard(Context context, View view) {
        DeviceInfoUtil.showSoftInput(context, view);
    }

    public static void hideKeyboard(Context context, Activity activity) {
        DeviceInfoUtil.hideKeyboard(context, activity);
    }
}
