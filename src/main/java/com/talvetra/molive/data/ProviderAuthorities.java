/*
 * Resolves content provider authorities from the application's manifest meta-data, falling back to
 * fixed strings when the meta-data or the key is absent.
 */
package com.talvetra.molive.data;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.talvetra.honeyapp.AppManager;

public class ProviderAuthorities {
    /**
     * Cached meta-data. It stays null, and is looked up again on each access, when the lookup
     * fails or the app declares none.
     */
    static Bundle metaData;

    public static String getMoLiveAuthority() {
        return getMetaStringOrDefault("com.talvetra.molive.mo_live_provider", "com_talvetra_honeyappAuthorities_rls");
    }

    public static String getImAuthority() {
        return getMetaStringOrDefault("com.talvetra.molive.im_provider", "com_talvetra_honeyapp_imAuthorities_rls");
    }


    private static Bundle getMetaData() {
        if (metaData != null) {
            return metaData;
        } else {
            try {
                metaData = AppManager.getInstance().getApplication().getPackageManager().getApplicationInfo(AppManager.getInstance().getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return metaData;
        }
    }

    /**
     * Bundle.getString(key, default) also returns the default when the key is missing, so either
     * kind of absence yields defaultValue.
     */
    public static String getMetaStringOrDefault(@Nullable String key, String defaultValue) {
        return getMetaData() != null
                ? getMetaData().getString(key, defaultValue)
                : defaultValue;
    }
    /**
     * Returns an empty string when there is no meta-data, but null when meta-data exists without
     * the key.
     */
    public static String getMetaStringValue(@Nullable String key) {
        return getMetaData() == null
                ? ""
                : getMetaData().getString(key);
    }

}
