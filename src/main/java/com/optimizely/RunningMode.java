package com.optimizely;

import android.support.annotation.NonNull;

/**
 * The running mode indicates the mode that this copy of the SDK is running in.
 */
public enum RunningMode {
    NORMAL("Normal"),
    EDIT("Edit"),
    PREVIEW("Preview");

    @NonNull private final String displayName;

    RunningMode(@NonNull String runningModeName) {
        displayName = runningModeName;
    }

    /**
     * Returns the display name, so logs show "Normal" rather than "NORMAL". Use name() with
     * valueOf.
     */
    @NonNull
    @Override
    public String toString() {
        return displayName;
    }
}
