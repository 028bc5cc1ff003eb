/*
 * Gathers application-wide lookups behind one class: resources, strings, colours, dimensions, dp
 * conversion, screen size, image URLs and soft keyboard control. Each method passes its arguments
 * to a DeviceInfoUtil method and returns that result unchanged. Several names lead to the same
 * call, so callers may use any of them. The single instance holds no state, and only
 * getCurrentActivity needs it; every other method is static.
 */
package com.talvetra.honeyapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Short names for the application-wide helpers that the editor views use; DeviceInfoUtil does the work.
 */
public class AppContext {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppContext INSTANCE = new AppContext();

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /** The activity in front, or null when none is resumed. */
    public Activity getCurrentActivity() {
        return DeviceInfoUtil.getResumedActivity();
    }

    public static Context getContext() {
        return DeviceInfoUtil.getAppContext();
    }

    /** The application's resources (the editor views read string arrays from it). */
    public static Resources getResources() {
        return DeviceInfoUtil.getResources();
    }

    public static LayoutInflater getLayoutInflater() {
        return DeviceInfoUtil.getLayoutInflater();
    }

    /**
     * Another name for getLayoutInflater, making the same call.
     */
    public static LayoutInflater getInflater() {
        return DeviceInfoUtil.getLayoutInflater();
    }

    public static String getString(int resId) {
        return DeviceInfoUtil.getString(resId);
    }

    public static int getColor(int resId) {
        return DeviceInfoUtil.getColorRes(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return DeviceInfoUtil.getDimenPixelSize(resId);
    }

    public static int dpToPx(float dp) {
        return DeviceInfoUtil.dipToPx(dp);
    }

    /**
     * dpToPx, dp2px and dipToPx all make the same call, so they always agree.
     */
    public static int dp2px(float dp) {
        return DeviceInfoUtil.dipToPx(dp);
    }

    public static int dipToPx(float dip) {
        return DeviceInfoUtil.dipToPx(dip);
    }

    public static int getScreenWidth() {
        return DeviceInfoUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DeviceInfoUtil.getScreenHeight();
    }

    public static String getImageUrl(String guid) {
        // The guid is passed as is to getAlbumSmallUrl.
        return DeviceInfoUtil.getAlbumSmallUrl(guid);
    }

    public static void showKeyboard(Context context, View view) {
        // showKeyboard and showSoftKeyboard use the forced variant, while showSoftInput calls the
        // plain one.
        DeviceInfoUtil.showSoftInputForced(context, view);
    }

    public static void showSoftKeyboard(Context context, View view) {
        DeviceInfoUtil.showSoftInputForced(context, view);
    }

    public static void showSoftInput(Context context, View view) {
        DeviceInfoUtil.showSoftInput(context, view);
    }

    public static void hideKeyboard(Fragment fragment) {
        DeviceInfoUtil.hideKeyboardOfFragment(fragment);
    }

    public static void hideSoftKeyboard(Context context, Activity activity) {
        DeviceInfoUtil.hideKeyboard(context, activity);
    }
}
