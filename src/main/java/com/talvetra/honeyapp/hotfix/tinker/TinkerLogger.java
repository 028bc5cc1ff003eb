/*
 * Implements Tinker's logging interface by turning each call into one line, "[tag] message", on a
 * single TaggedLogger; verbose and debug calls both go to debug level.
 */
package com.talvetra.honeyapp.hotfix.tinker;

import com.talvetra.framework.utils.TaggedLogger;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Sends Tinker's log through the app's logger.
 */
public class TinkerLogger implements TinkerLog.TinkerLogImp {
    private final TaggedLogger log = new TaggedLogger("Tinker");

    /**
     * Formats only when arguments exist, so a bare message containing % passes through unchanged;
     * tag "T", msg "cost %d" and args 5 give "[T] cost 5".
     */
    private static String format(String tag, String msg, Object... args) {
        return "[" + tag + "] " + (args == null || args.length == 0 ? msg : String.format(msg, args));
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        log.debug(format(tag, msg, args));
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        log.info(format(tag, msg, args));
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        log.warn(format(tag, msg, args));
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        log.debug(format(tag, msg, args));
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        log.error(format(tag, msg, args));
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        // The message line comes first, then the throwable as its own entry.
        log.error(format(tag, format, args));
        log.error(tr);
    }
}
