package com.talvetra.framework.utils;

import android.content.Context;

import com.talvetra.mdlog.MDLog;

/**
 * A tagged logger. Each instance logs under its own tag (a name, or the simple class name of its
 * owner) and puts its prefix, if any, before each message; the shared instances log under the
 * application's tag. Output goes through MDLog, so its level and console switches apply.
 */
public class TaggedLogger {

    private static volatile String appTag = "HoneyApp";
    private static volatile TaggedLogger defaultLogger;

    protected String tag;
    protected String prefix = "";

    public TaggedLogger() {
        this(appTag);
    }

    public TaggedLogger(String tag) {
        this.tag = tag == null ? appTag : tag;
    }

    public TaggedLogger(String tag, String prefix) {
        this(tag);
        this.prefix = prefix == null ? "" : prefix;
    }

    public TaggedLogger(Object owner) {
        this(owner == null ? null : owner instanceof Class ? ((Class<?>) owner).getSimpleName()
                : owner.getClass().getSimpleName());
    }

    /** Uses the application's package name as the tag of the shared logger. */
    public static void init(Context context) {
        appTag = context.getPackageName();
        defaultLogger = new TaggedLogger(appTag);
    }

    public static TaggedLogger getDefault() {
        TaggedLogger logger = defaultLogger;
        if (logger == null) {
            logger = new TaggedLogger(appTag);
            defaultLogger = logger;
        }
        return logger;
    }

    public static TaggedLogger getInstance() {
        return getDefault();
    }

    public static TaggedLogger getGlobal() {
        return getDefault();
    }

    public static TaggedLogger create() {
        return new TaggedLogger(appTag);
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
