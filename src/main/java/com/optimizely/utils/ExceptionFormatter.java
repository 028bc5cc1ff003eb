/*
 * Installs itself once as the process-wide default uncaught-exception handler and keeps whichever
 * handler was there before. On a crash it turns the throwable into its printed stack-trace text
 * and reports it as fatal through the SDK object. It then passes the same thread and throwable to
 * the earlier handler, so the usual crash handling still runs.
 */
package com.optimizely.utils;

import android.support.annotation.NonNull;

import com.optimizely.Optimizely;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Formats exceptions for the error reporter and reports uncaught ones as fatal before the
 * previous handler runs.
 */
public class ExceptionFormatter implements Thread.UncaughtExceptionHandler {
    @NonNull private final Optimizely optimizely;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionFormatter(@NonNull Optimizely optimizely, Thread.UncaughtExceptionHandler previous) {
        this.optimizely = optimizely;
        this.previous = previous;
    }

    public static void install(@NonNull Optimizely optimizely) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops a second install from wrapping a formatter already in place,
        // which would report each crash twice.
        if (!(current instanceof ExceptionFormatter)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionFormatter(optimizely, current));
        }
    }

    /**
     * The exception's class, message and stack trace as text.
     */
    @NonNull
    public static String format(@NonNull Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        optimizely.reportException(true, ExceptionFormatter.class.getSimpleName(),
                throwable.getClass().getSimpleName(), "%s", format(throwable));
        // previous is null when no default handler existed at install time, and then nothing runs
        // after the report.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
