package com.talvetra.framework.utils;

import android.content.Context;

import com.talvetra.mdlog.MDLog;

/**
 * A tagged logger. Each instance logs under its own tag (a name, or the simple class name of its
 * owner) and puts its prefix, if any, before each message; the shared instances log under the
 * application's tag. Output goes through MDLog, so its level and console switches apply.
 */
public class Logger2 {

    private static volatile String appTag = "HoneyApp";
    private static volatile Logger2 defaultLogger;

    protected String tag;
    protected String prefix = "";

    public Logger2() {
        this(appTag);
    }

    public Logger2(String tag) {
        this.tag = tag == null ? appTag : tag;
    }

    public Logger2(String tag, String prefix) {
        this(tag);
        this.prefix = prefix == null ? "" : prefix;
    }

    public Logger2(Object owner) {
        this(owner == null ? null : owner instanceof Class ? ((Class<?>) owner).getSimpleName()
                : owner.getClass().getSimpleName());
    }

    /** Uses the application's package name as the tag of the shared logger. */
    public static void init(Context context) {
        appTag = context.getPackageName();
        defaultLogger = new Logger2(appTag);
    }

    public static Logger2 getDefault() {
        Logger2 logger = defaultLogger;
        if (logger == null) {
            logger = new Logger2(appTag);
            defaultLogger = logger;
        }
        return logger;
    }

    public static Logger2 getInstance() {
        return getDefault();
    }

    public static Logger2 getGlobal() {
        return getDefault();
    }

    public static Logger2 create() {
        return new Logger2(appTag);
    }

    public String getTag() {
        return tag;
    }

    public void print(Object msg) {
        MDLog.v(tag, text(msg));
    }

    public void debug(Object msg) {
        MDLog.d(tag, text(msg));
    }

    public void log(Object msg) {
        MDLog.d(tag, text(msg));
    }

    public void log(Object msg, Throwable tr) {
        if (tr == null) {
            log(msg);
        } else {
            MDLog.printErrStackTrace(tag, tr, text(msg));
        }
    }

    public void info(Object msg) {
        MDLog.i(tag, text(msg));
    }

    public void warn(Object msg) {
        MDLog.w(tag, text(msg));
    }

    /** A Throwable is printed with its stack trace. */
    public void error(Object msg) {
        if (msg instanceof Throwable) {
            MDLog.printErrStackTrace(tag, (Throwable) msg);
        } else {
            MDLog.e(tag, text(msg));
        }
    }

    public void error(Object msg, Throwable tr) {
        if (tr == null) {
            error(msg);
        } else {
            MDLog.printErrStackTrace(tag, tr, text(msg));
        }
    }

    public void logError(Throwable tr) {
        MDLog.printErrStackTrace(tag, tr);
    }

    public void logError(String msg, Throwable tr) {
        error(msg, tr);
    }

    public void e(Object msg, Throwable tr) {
        error(msg, tr);
    }

    public void logException(Throwable tr) {
        MDLog.printErrStackTrace(tag, tr);
    }

    private String text(Object msg) {
        return prefix + msg;
    }
}
