package com.optimizely;

import android.support.annotation.NonNull;

/**
 * The SDK's version, as sent with events and metrics.
 */
public class SdkVersion {
    public static final String VERSION = "1.7.0";

    private SdkVersion() {
    }

    @NonNull
    public static String getUserAgent() {
        return "AndroidSDK/" + VERSION;
    }
}
