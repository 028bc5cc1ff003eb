package com.optimizely.network;

import android.support.annotation.NonNull;

import com.optimizely.Optimizely;
import com.optimizely.core.KeyValueStoreFactory;

/**
 * The kill switch: a project's data file can turn the SDK off ("sdk_disabled"); the last answer
 * is kept, so the next start is cancelled before anything is fetched.
 */
public class KillSwitchChecker {
    private static final String KILL_SWITCH_KEY = "com.optimizely.SDK_DISABLED.";

    private KillSwitchChecker() {
    }

    /**
     * True when the SDK may start.
     */
    public static boolean checkKillSwitch(@NonNull Optimizely optimizely) {
        return !KeyValueStoreFactory.create(optimizely.getContext())
                .getBoolean(KILL_SWITCH_KEY + optimizely.getProjectId(), false);
    }

    public static void storeKillSwitch(@NonNull Optimizely optimizely, boolean disabled) {
        KeyValueStoreFactory.create(optimizely.getContext())
                .putBoolean(KILL_SWITCH_KEY + optimizely.getProjectId(), disabled);
    }
}
