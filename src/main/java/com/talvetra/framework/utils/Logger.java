/*
 * Extends the tagged logger with a settable tag and one log method that picks the backing call by
 * level. Every message is sent with the inherited prefix prepended.
 */
package com.talvetra.framework.utils;

import com.talvetra.mdlog.MDLog;

/**
 * The framework logger with a changeable tag and an explicit level per message.
 */
public class Logger extends TaggedLogger {

    public enum LogLevel {
        LOG_VERBOSE, LOG_DEBUG, LOG_INFO, LOG_WARNING, LOG_ERROR
    }

    public Logger(String tag) {
        super(tag);
    }

    public Logger(Object owner) {
        super(owner);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPrefix() {
        return prefix;
    }

    public void log(String msg, Throwable tr, LogLevel level) {
        // A throwable overrides the level: the message goes out as an error stack trace whatever
        // level was passed.
        if (tr != null) {
            MDLog.printErrStackTrace(tag, tr, prefix + msg);
            return;
        }
        switch (level) {
            case LOG_VERBOSE:
                MDLog.v(tag, prefix + msg);
                break;
            case LOG_DEBUG:
                MDLog.d(tag, prefix + msg);
                break;
            case LOG_WARNING:
                MDLog.w(tag, prefix + msg);
                break;
            case LOG_ERROR:
                MDLog.e(tag, prefix + msg);
                break;
            // LOG_INFO, and any level not listed above, falls to the info call.
            default:
                MDLog.i(tag, prefix + msg);
                break;
        }
    }
}
