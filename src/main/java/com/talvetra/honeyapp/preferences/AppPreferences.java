/*
 * Exposes static typed put/get calls for app-wide values. Each call goes through one lazily
 * created instance and passes privateMode false. As a result, values land in a single file named
 * from this class and the fixed default user part, whichever user is signed in. The public
 * constants are key names for callers.
 */
package com.talvetra.honeyapp.preferences;

import java.util.Set;

public class AppPreferences extends BasePreferences {

    public static final String PREF_KEY_E = "llll_lllg";
    public static final String PREF_KEY_F = "llll_aaat";
    public static final String PREF_KEY_G = "llll_aaccc";
    public static final String PREF_KEY_H = "llll_allllt";
    public static final String PREF_KEY_I = "ooo_iii_aaa";
    public static final String PREF_KEY_J = "ooo_iii_bbb";
    public static final String PREF_KEY_K = "ooo_iii_ccc";

    public static final String KEY_FIRST_LAUNCH_RECORD = "KEY_RECORD_FIRST_LAUNCH";

    public static final String KEY_REPORT_FIRST_LAUNCH_OK = "KEY_REPORT_FIRST_LAUNCH_OK";

    public static final String KEY_MEDIA_LOG = "key_media_log";

    /**
     * False makes BasePreferences use DEFAULT_USER_SUFFIX instead of the current user id.
     */
    private static boolean privateMode = false;

    private static AppPreferences instance = null;

    /**
     * Creates the instance on first use and reuses it after that. The runtime class of this
     * instance decides the file name.
     */
    protected static AppPreferences getContext() {

        if (instance == null) {

            instance = new AppPreferences();
        }

        return instance;
    }


    /**
     * An empty key makes the write a no-op. Otherwise the value is committed before the method
     * returns.
     */
    public static void putInt(String key, int value) {

        getContext().writeInt(key, value, privateMode);
    }

    public static void putBoolean(String key, boolean value) {

        getContext().writeBoolean(key, value, privateMode);
    }

    public static void putString(String key, String value) {

        getContext().writeString(key, value, privateMode);
    }

    public static void putLong(String key, long value) {

        getContext().writeLong(key, value, privateMode);
    }

    public static void putFloat(String key, float value) {

        getContext().writeFloat(key, value, privateMode);
    }

    public static void putStringSet(String key,  Set<String> value) {

        getContext().writeStringSet(key, value, privateMode);
    }

    /**
     * Returns def_value when the key is empty or the key is not stored in the shared file.
     */
    public static int getInt(String key, int def_value) {

        return getContext().readInt(key, def_value, privateMode);
    }

    public static boolean getBoolean(String key, boolean def_value) {

        return getContext().readBoolean(key, def_value, privateMode);
    }

    public static String getString(String key, String def_value) {

        return getContext().readString(key, def_value, privateMode);
    }

    public static long getLong(String key, long def_value) {

        return getContext().readLong(key, def_value, privateMode);
    }

    public static float getFloat(String key, float def_value) {

        return getContext().readFloat(key, def_value, privateMode);
    }

    /**
     * Returns whatever the preferences store hands back for the key, or def_value when it is
     * absent.
     */
    public static Set<String> getStringSet(String key, Set<String> def_value) {

        return getContext().readStringSet(key, def_value, privateMode);
    }
}
