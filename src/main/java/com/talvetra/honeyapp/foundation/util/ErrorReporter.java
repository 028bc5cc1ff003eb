/*
 * Singleton default uncaught-exception handler. It logs each throwable with the app's package
 * name, then passes it on to the handler that was installed when init ran; report logs caught
 * errors the same way.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.Context;

import com.talvetra.mdlog.MDLog;

/**
 * The app's crash handler: an uncaught exception is logged and then handed to the handler that
 * was installed before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "crash";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context so the handler does not hold an activity for the life of
        // the process.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping this when the handler is already installed stops a repeated init from setting
        // previous to this instance, which would recurse forever.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        dispatchError(this, error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }

    /** Logs an exception that was caught. */
    public void report(Throwable error) {
        dispatchError(this, error);
    }

    static void dispatchError(ErrorReporter owner, Throwable error) {
        // Logs "?" in place of a package name when init has not run.
        MDLog.printErrStackTrace(TAG, error, "uncaught in " + (owner.context == null ? "?" : owner.context.getPackageName()));
    }
}
