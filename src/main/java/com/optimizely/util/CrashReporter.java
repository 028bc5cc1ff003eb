/*
 * Installs itself as the default uncaught exception handler, wrapping whatever handler was there.
 * A crash counts as the SDK's when its trace or any of its causes has a frame from a class in the
 * SDK package. For such a crash, the app's version tag is stored under a fixed key in the SDK's
 * key-value store. The crash is then passed on to the earlier handler.
 */
package com.optimizely.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.optimizely.Optimizely;
import com.optimizely.core.KeyValueStoreFactory;

/**
 * Records the app version when an uncaught exception comes from the SDK's own code, so the SDK
 * stays off in that version (DeviceUtils.hasRecentCrash). The previous handler still runs.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_VERSION_KEY = "com.optimizely.CRASH_VERSION";
    /**
     * This is a prefix match on class names with the trailing dot included, so a class name that
     * merely starts with the same word does not count.
     */
    private static final String SDK_PACKAGE = "com.optimizely.";

    @NonNull private final Optimizely optimizely;
    @NonNull private final String userAgent;
    /**
     * May be null when no default handler was set, in which case the crash ends here.
     */
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReporter(@NonNull Optimizely optimizely, @NonNull String userAgent,
                          Thread.UncaughtExceptionHandler previous) {
        this.optimizely = optimizely;
        this.userAgent = userAgent;
        this.previous = previous;
    }

    public static void register(@NonNull String projectId, @NonNull String userAgent, @NonNull Optimizely optimizely) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Registering again does nothing while a CrashReporter is the default, so the reporter is
        // not chained onto itself.
        if (!(current instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(optimizely, userAgent, current));
            optimizely.logVerbose(CrashReporter.class.getSimpleName(), "Crash reporting on for project %s", projectId);
        }
    }

    /**
     * The app's version name and code, which a recorded crash is compared against.
     */
    @NonNull
    public static String versionTag(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Name and code are joined with a colon, so a new build with the same name but a
            // different code gets a new tag.
            return info.versionName + ":" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty tag, which is still stored on a crash.
            return "";
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Without a context nothing can be stored, but the crash still goes to the previous
        // handler.
        if (isFromSdk(throwable) && optimizely.getContext() != null) {
            KeyValueStoreFactory.create(optimizely.getContext())
                    .putString(CRASH_VERSION_KEY, versionTag(optimizely.getContext()));
            optimizely.logVerbose(CrashReporter.class.getSimpleName(), "SDK %s crashed the app", userAgent);
        }
        // The previous handler runs for every crash, whether it came from the SDK or not, so the
        // app's own crash handling still happens.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private static boolean isFromSdk(Throwable throwable) {
        // Walks the cause chain, so an SDK frame inside a wrapped exception still counts.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().startsWith(SDK_PACKAGE)) {
                    return true;
                }
            }
        }
        return false;
    }
}
