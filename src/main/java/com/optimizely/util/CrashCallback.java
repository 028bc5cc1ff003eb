package com.optimizely.util;

import android.support.annotation.NonNull;

import com.optimizely.Optimizely;

/**
 * Reports that the SDK stays off because it crashed the app in this app version.
 */
public class CrashCallback {
    @NonNull private final Optimizely optimizely;

    public CrashCallback(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public void onRecentCrash(@NonNull String version) {
        optimizely.reportException(false, CrashReporter.class.getSimpleName(), "RecentCrash",
                "Disabled after a crash in app version %s", version);
    }
}
