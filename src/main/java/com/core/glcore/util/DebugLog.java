package com.core.glcore.util;

import com.talvetra.mdlog.MDLog;

/**
 * Debug-level log of the GL core; printed through MDLog.
 */
public class DebugLog {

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
