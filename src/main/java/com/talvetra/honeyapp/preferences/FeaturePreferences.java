/*
 * Exposes static typed put/get calls, plus removeKey and hasKey, for per-user values. Every call
 * goes through one lazily created instance and passes privateMode true. This means each signed-in
 * user reads and writes a separate file named with their user id. The constants are key names and
 * preset numeric levels for callers.
 */
package com.talvetra.honeyapp.preferences;

import java.util.Set;

public class FeaturePreferences extends BasePreferences {

    public static final String KEY_FACE_RECOGNIZE = "key_face_recongize";
    public static final String KEY_DEFAULT_CAMERA_SHAKE = "key_defand_camera_shake";
    public static final String KEY_CAMERA_SHAKE_ITEM = "key_defand_camera_shake_item";
    public static final String KEY_BEAUTY_LEVEL = "key_beauty_level";

    public static final String KEY_BIG_EYE ="key_big_eye";
    public static final String KEY_FACE_LIFT = "key_face_lift";

    public static final String LOG_NEED_UPLOAD = "log_need_upload";
    public static final String LOG_NEED_COUNT = "log_need_count";
    public static final String LOG_NEED_DELAY = "log_need_delay";

    public static final int LOG_DELAY_ZERO = 0;
    public static final int LOG_DELAY_30 = 30;
    public static final int LOG_DELAY_60 = 60;
    public static final int LOG_DELAY_90 = 90;


    /**
     * Three float presets from 0 to 0.8 in steps of 0.4. Nothing here clamps stored values to this
     * range.
     */
    public static final float BEAUTY_LEVEL_MIN = 0f;
    public static final float BEAUTY_LEVEL_MID = 0.4f;
    public static final float BEAUTY_LEVEL_MAX = .8f;


    /**
     * Same preset steps as the level presets above: 0, 0.4 and 0.8.
     */
    public static final float BIG_EYE_MIN = 0f;
    public static final float BIG_EYE_MID = 0.4f;
    public static final float BIG_EYE_MAX = 0.8f;



    /**
     * Integer levels, unlike the float presets above.
     */
    public static final int FACE_LIFT_LEVEL_0 = 0;
    public static final int FACE_LIFT_LEVEL_1 = 1;
    public static final int FACE_LIFT_LEVEL_2 = 2;

    public static final String FILTER_INDEX_KEY = "index_filter_cache";

    public static final String ALLOW_MOBILE_DATA_KEY = "KEY_USER_SETTINGS_3G_4G_ENABLE";



    /**
     * True makes BasePreferences use the current user id. Values saved under one user stay in that
     * user's file and are not seen after the id changes.
     */
    private static boolean privateMode = true;

    private static FeaturePreferences instance = null;

    /**
     * Creates the instance on first use and reuses it after that. Its class name forms the start
     * of every per-user file name.
     */
    protected static FeaturePreferences getContext() {

        if (instance == null) {

            instance = new FeaturePreferences();
        }

        return instance;
    }


    /**
     * An empty key makes the write a no-op. Otherwise the value is committed to the current user's
     * file.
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
     * Returns def_value when the current user's file has no value for the key.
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

    public static Set<String> getStringSet(String key, Set<String> def_value) {

        return getContext().readStringSet(key, def_value, privateMode);
    }


    /**
     * Writes only when the key exists in the current user's file.
     */
    public static void removeKey(String key) {
        getContext().removeValue(key, privateMode);
    }

    /**
     * Tells a stored value apart from an absent one, which the getters cannot do because they
     * return the default in both cases.
     */
    public static boolean hasKey(String key) {
        return getContext().containsValue(key, privateMode);
    }
}
