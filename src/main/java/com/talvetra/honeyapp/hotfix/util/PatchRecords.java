/*
 * Writes the hotfix records as strings through AppPreferences under three fixed keys. Version
 * pairs are joined as "base_patch", so base 12 and patch 3 are stored as "12_3", and each save
 * overwrites the previous value.
 */
package com.talvetra.honeyapp.hotfix.util;

import com.talvetra.honeyapp.preferences.AppPreferences;

/**
 * The last patch and clean orders that the server gave, kept in the app preferences.
 */
public class PatchRecords {
    private static final String KEY_PATCH_VERSION = "hotfix_patch_version";
    private static final String KEY_PATCH_URL = "hotfix_patch_url";
    private static final String KEY_CLEAN_VERSION = "hotfix_clean_version";

    public static void savePatchVersion(int baseVersion, int patchVersion) {
        AppPreferences.putString(KEY_PATCH_VERSION, baseVersion + "_" + patchVersion);
    }

    public static void savePatchUrl(String url) {
        AppPreferences.putString(KEY_PATCH_URL, url);
    }

    public static void saveCleanVersion(int baseVersion, int patchVersion) {
        AppPreferences.putString(KEY_CLEAN_VERSION, baseVersion + "_" + patchVersion);
    }
}
