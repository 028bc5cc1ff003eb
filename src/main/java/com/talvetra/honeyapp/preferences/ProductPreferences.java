/*
 * Exposes static typed put/get calls and removeKey for shared values. These are kept in their own
 * file, separate from AppPreferences, because the constructor adds a "_product" suffix. Every call
 * goes through one lazily created instance and passes privateMode false, so the file is the same
 * for all users.
 */
package com.talvetra.honeyapp.preferences;

import java.util.Set;

public class ProductPreferences extends BasePreferences {


    /**
     * False selects DEFAULT_USER_SUFFIX, so the user id plays no part in the name.
     */
    private static boolean privateMode = false;

    private static ProductPreferences instance = null;

    /**
     * The constructor sets the suffix, so the file name is fixed as soon as the instance exists.
     */
    protected static ProductPreferences getContext() {

        if (instance == null) {

            instance = new ProductPreferences();
        }

        return instance;
    }



    /**
     * Gives the file name "com.talvetra.honeyapp.preferences.ProductPreferences000000_product".
     * Changing the suffix leaves the saved values behind in the old file.
     */
    public ProductPreferences() {
        this.suffix = "_product";
    }


    /**
     * An empty key makes the write a no-op. Otherwise the value is committed to the "_product"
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
     * Returns def_value when the key is empty or absent from the "_product" file.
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
     * Removes the key from the "_product" file, and only writes when the key is present.
     */
    public static void removeKey(String key) {
        getContext().removeValue(key, privateMode);
    }
}
