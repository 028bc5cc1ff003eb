/*
 * Static forwarders to MDLog at debug level. The one-argument log uses the fixed "moment" tag, and
 * the other methods pass the caller's tag through unchanged.
 */
package com.talvetra.moment.util;

import com.talvetra.mdlog.MDLog;

/**
 * Debug-level log of the media core; printed through MDLog.
 */
public class DebugLog {

    private static final String DEFAULT_TAG = "moment";

    public static void log(String msg) {
        MDLog.d(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        MDLog.d(tag, msg);
    }
}
