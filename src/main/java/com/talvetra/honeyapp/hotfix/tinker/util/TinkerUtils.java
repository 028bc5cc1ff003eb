package com.talvetra.honeyapp.hotfix.tinker.util;

import com.talvetra.honeyapp.AppManager;

public class TinkerUtils {
    /** True while no screen of the app is in the foreground. */
    public static boolean isBackground() {
        return AppManager.appState == AppManager.STATE_EXIT;
    }
}
