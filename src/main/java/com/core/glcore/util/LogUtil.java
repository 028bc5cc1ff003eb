/*
 * Static wrappers over MDLog: log, d and debug all print at debug level, while info and error
 * print at those levels.
 */
package com.core.glcore.util;

import com.talvetra.mdlog.MDLog;

/**
 * Tagged log of the GL core; printed through MDLog.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        MDLog.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        MDLog.e(tag, msg);
    }
}
