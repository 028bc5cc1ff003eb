package com.talvetra.moment.util;

import com.talvetra.mdlog.MDLog;

/**
 * Tagged log of the media core; printed through MDLog.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "moment";

    public static void log(String msg) {
        MDLog.d(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        MDLog.e(tag, msg);
    }
}
