package com.talvetra.framework.utils;

/**
 * Application-wide switches of the framework views.
 */
public class AppUtils {

    /** Whether a new toast leaves the one on screen in place; here a new one replaces it. */
    public static boolean keepsPreviousToast() {
        return false;
    }
}
