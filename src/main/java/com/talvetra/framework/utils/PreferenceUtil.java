/*
 * Static facade over cached PreferenceStore instances, keyed by SharedPreferences file name, with
 * three levels. There is a default file named "app_preference", a per-user file named by uniqueId,
 * and arbitrary named files reached through the *FromFile and *ToFile methods. Instances are
 * created lazily on first use from the DeviceUtils context. User-level access depends on order:
 * initUserPreference sets the id, caches the store and marks user preferences valid, and until
 * then, or after clearCurrentInstance, user getters return the supplied default and user putters
 * do nothing. Each public method resolves the right instance and delegates to a private store/load
 * helper, which forwards to the matching PreferenceStore call.
 */
package com.talvetra.framework.utils;

import android.content.ContentValues;
import android.content.Context;

import com.talvetra.framework.DeviceUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * 配置管理类
 */

public class PreferenceUtil {

    /**
     * Key names offered to callers of the getters and setters below.
     */
    public static final String KEY_GPU_EXT_COUNT = "GPU_EXT_COUNT";
    public static final String KEY_CAMERA_FRONT = "camera_using_front_camera";
    public static final String KEY_CAMERA_FILTER = "camera_using_filter_camera";
    public static final String KEY_CAMERA_720P = "camera_using_720p_camera";

    /**
     * File name shared by all the default-level methods.
     */
    private static final String DEFAULT_PREFERENCE_NAME = "app_preference";
    /**
     * Cache from file name to wrapper, created on the first getInstance; it means each name's
     * store is built only once until its entry is removed.
     */
    private static HashMap<String, PreferenceUtil> instances;
    /**
     * Name of the current user's preference file; empty means no user, and removeUser and hasUser
     * return early in that case.
     */
    private static String uniqueId = "";

    private PreferenceStore store;

    /**
     * Gate for the user-level getters and putters; it is set true by initUserPreference and false
     * by clearCurrentInstance.
     */
    private static boolean userPreferenceValid = false;

    private PreferenceUtil(Context context, String pathName) {
        store = PreferenceStore.create(context, pathName);
    }

    /**
     * Builds a wrapper when the name is absent or maps to null, and otherwise returns the cached
     * one; the context is used only on that first creation.
     */
    private static PreferenceUtil getInstance(Context context, String pathName) {
        if (instances == null) {
            instances = new HashMap(10);
        }
        if (!instances.containsKey(pathName) || instances.get(pathName) == null) {
            instances.put(pathName, new PreferenceUtil(context, pathName));
        }
        return instances.get(pathName);
    }

    /**
     * Drops only the cache entry and resets the id and the valid flag; the values already stored
     * in the user's file are not cleared.
     */
    public static void clearCurrentInstance() {
        if (instances != null) {
            instances.remove(uniqueId);
        }
        uniqueId = "";
        setUserPreferenceValid(false);
    }

    public static void setUniqueId(String key_unique_id) {
        uniqueId = key_unique_id;
    }

    public static void initDefault(Context context) {
        getInstance(context, DEFAULT_PREFERENCE_NAME);
    }

    private static Context getContext() {
        return DeviceUtils.getContext();
    }

    // about user preference

    public static void initUserPreference(Context context, String uniqueID) {
        // The id must be set before the lookup so that getUserInstance and the other user methods
        // find the same cache entry.
        setUniqueId(uniqueID);
        getInstance(context, uniqueID);
        setUserPreferenceValid(true);
    }

    /**
     * Lazily creates the default store when the cache or its entry is missing, so default-level
     * calls need no prior initDefault.
     */
    private static PreferenceUtil getDefaultInstance() {
        if (instances == null || instances.get(DEFAULT_PREFERENCE_NAME) == null)
            initDefault(getContext());
        return instances.get(DEFAULT_PREFERENCE_NAME);
    }

    private static PreferenceUtil getUserInstance() {
        try {

            // A missing entry triggers initUserPreference, which also sets the valid flag back to
            // true.
            if (instances == null || instances.get(uniqueId) == null) {
                initUserPreference(getContext(), uniqueId);
            }
            return instances.get(uniqueId);
        } catch (Exception e) {
            // On an exception in the first lookup, initialisation is retried under a wider
            // condition and the lookup is repeated outside the try.
            if (instances == null || uniqueId == null || uniqueId.isEmpty() || instances.get(uniqueId) == null) {
                initUserPreference(getContext(), uniqueId);
            }
            return instances.get(uniqueId);

        }
    }

    // default level removers

    public static void removeDefault(String key) {
        PreferenceUtil pf = getDefaultInstance();
        pf.removeValue(key);
    }

    // user level removers

    public static void removeUser(String key) {
        // Checks the id rather than the valid flag, so removal works whenever an id is set.
        if (uniqueId == null || uniqueId.isEmpty())
            return;
        PreferenceUtil pf = getUserInstance();
        pf.removeValue(key);
    }

    /**
     * Uses filePath as the SharedPreferences name and caches a wrapper for it if none exists.
     */
    public static void removeFromFile(String filePath, String key) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        pf.removeValue(key);
    }

    public static boolean isUserPreferenceValid() {
        return userPreferenceValid;
    }

    public static void setUserPreferenceValid(boolean isUserPreferenceValid) {
        userPreferenceValid = isUserPreferenceValid;
    }

    // default level setters

    public static void putDefault(String key, Object value) {
        // Overload resolution picks this version for boxed arguments such as an Integer object;
        // PreferenceStore.put then dispatches on the runtime type.
        getDefaultInstance().storeValue(key, value);
    }

    public static void putDefault(String key, String value) {
        getDefaultInstance().storeString(key, value);
    }

    public static void putDefault(String key, boolean value) {
        getDefaultInstance().storeBoolean(key, value);
    }

    public static void putDefault(String key, int value) {
        getDefaultInstance().storeInt(key, value);
    }

    public static void putDefault(String key, long value) {
        getDefaultInstance().storeLong(key, value);
    }

    public static void putDefault(String key, float value) {
        getDefaultInstance().storeFloat(key, value);
    }

    public static void putDefault(ContentValues contentValues) {
        getDefaultInstance().storeValues(contentValues);
    }

    // default level getters , using default value if not found in preference

    public static Object getDefault(String key, Object defObj) {
        // The type of defObj decides how the value is read; a null defObj returns the stored
        // string or null.
        return getDefaultInstance().loadValue(key, defObj);
    }

    public static String getDefaultString(String key, String defObj) {
        return getDefaultInstance().loadString(key, defObj);
    }

    public static boolean hasDefault(String key) {
        return getDefaultInstance().containsValue(key);
    }

    public static boolean getDefault(String key, boolean defObj) {
        return getDefaultInstance().loadBoolean(key, defObj);
    }

    public static int getDefault(String key, int defObj) {
        return getDefaultInstance().loadInt(key, defObj);
    }

    public static long getDefault(String key, long defObj) {
        return getDefaultInstance().loadLong(key, defObj);
    }

    public static float getDefault(String key, float defObj) {
        return getDefaultInstance().loadFloat(key, defObj);
    }

    // user level setters, only applied while user preference is valid
    public static void putUser(String key, Object value) {
        // User writes are silently dropped while user preferences are not valid.
        if (isUserPreferenceValid())
            getUserInstance().storeValue(key, value);
    }

    public static void putUser(String key, String value) {
        if (isUserPreferenceValid())
            getUserInstance().storeString(key, value);
    }

    public static void putUser(String key, int value) {
        if (isUserPreferenceValid())
            getUserInstance().storeInt(key, value);
    }

    public static void putUser(String key, boolean value) {
        if (isUserPreferenceValid())
            getUserInstance().storeBoolean(key, value);
    }

    public static void putUser(String key, long value) {
        if (isUserPreferenceValid())
            getUserInstance().storeLong(key, value);
    }

    public static void putUser(String key, float value) {
        if (isUserPreferenceValid())
            getUserInstance().storeFloat(key, value);
    }

    public static void putUser(ContentValues contentValues) {
        if (isUserPreferenceValid())
            getUserInstance().storeValues(contentValues);
    }

    // user level getters , using default value if not found in preference

    public static Object getUser(String key, Object defObj) {
        // Returns defObj untouched while user preferences are invalid, without touching any file.
        if (isUserPreferenceValid())
            return getUserInstance().loadValue(key, defObj);
        else
            return defObj;
    }

    /**
     * Gated on a non-empty id rather than the valid flag, unlike the user getters.
     */
    public static boolean hasUser(String key) {
        if (uniqueId == null || uniqueId.isEmpty())
            return false;
        return getUserInstance().containsValue(key);
    }

    /**
     * Dates are readable only at user level here, using the -1 sentinel rules of
     * PreferenceStore.getDate.
     */
    public static Date getUserDate(String key, Date defObj) {
        if (isUserPreferenceValid())
            return getUserInstance().loadDate(key, defObj);
        else
            return defObj;
    }

    public static boolean getUser(String key, boolean defObj) {
        if (isUserPreferenceValid())
            return getUserInstance().loadBoolean(key, defObj);
        else
            return defObj;
    }

    public static int getUser(String key, int defObj) {
        if (isUserPreferenceValid())
            return getUserInstance().loadInt(key, defObj);
        else
            return defObj;
    }

    public static String getUserString(String key, String defObj) {
        if (isUserPreferenceValid())
            return getUserInstance().loadString(key, defObj);
        else
            return defObj;
    }

    public static long getUser(String key, long defObj) {
        if (isUserPreferenceValid())
            return getUserInstance().loadLong(key, defObj);
        else
            return defObj;
    }

    public static float getUser(String key, float defObj) {
        if (isUserPreferenceValid())
            return getUserInstance().loadFloat(key, defObj);
        else
            return defObj;
    }

    // other level getters , using default value if not found in preference

    public static boolean hasInFile(String filePath, String key) {
        // The file-level methods need no initialisation; each call creates or reuses the cached
        // wrapper for filePath.
        PreferenceUtil pf = getInstance(getContext(), filePath);
        return pf.containsValue(key);
    }

    public static boolean getFromFile(String filePath, String key, boolean defValue) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        return pf.loadBoolean(key, defValue);
    }

    public static int getFromFile(String filePath, String key, int defValue) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        return pf.loadInt(key, defValue);
    }

    public static String getFromFile(String filePath, String key, String defValue) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        return pf.loadString(key, defValue);
    }

    public static long getFromFile(String filePath, String key, long defValue) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        return pf.loadLong(key, defValue);
    }

    public static float getFromFile(String filePath, String key, float defValue) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        return pf.loadFloat(key, defValue);
    }

    /**
     * Same type-by-default dispatch as getDefault, applied to the named file.
     */
    public static Object getFromFile(String filePath, String key, Object defValue) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        return pf.loadValue(key, defValue);
    }

    // other level setters

    public static void putToFile(String filePath, String key, Object value) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        pf.storeValue(key, value);
    }

    public static void putToFile(String filePath, String key, String value) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        pf.storeString(key, value);
    }

    public static void putToFile(String filePath, String key, int value) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        pf.storeInt(key, value);
    }

    public static void putToFile(String filePath, String key, boolean value) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        pf.storeBoolean(key, value);
    }

    public static void putToFile(String filePath, String key, long value) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        pf.storeLong(key, value);
    }

    public static void putToFile(String filePath, String key, float value) {
        PreferenceUtil pf = getInstance(getContext(), filePath);
        pf.storeFloat(key, value);
    }

    /**
     * All entries in the batch are applied together through PreferenceStore.putAll.
     */
    public static void putToFile(String filePath, ContentValues contentValues) {
        getInstance(getContext(), filePath).storeValues(contentValues);
    }

    // used for storing

    private void storeValues(ContentValues contentValues) {
        // The private helpers below delegate one-to-one to the wrapped PreferenceStore.
        store.putAll(contentValues);
    }

    private void storeValue(String key, Object value) {
        store.put(key, value);
    }

    private void storeString(String key, String value) {
        store.putString(key, value);
    }

    private void storeInt(String key, int value) {
        store.putInt(key, value);
    }

    private void storeBoolean(String key, boolean value) {
        store.putBoolean(key, value);
    }

    private void storeLong(String key, long value) {
        store.putLong(key, value);
    }

    private void storeFloat(String key, float value) {
        store.putFloat(key, value);
    }

    // used for loading

    private Object loadValue(String key, Object defObj) {
        // Delegates to PreferenceStore.get, which picks the reader from defObj's type.
        return store.get(key, defObj);
    }

    private Date loadDate(String key, Date defObj) {
        return store.getDate(key, defObj);
    }

    private String loadString(String key, String defObj) {
        return store.getString(key, defObj);
    }

    private int loadInt(String key, int defObj) {
        return store.getInt(key, defObj);
    }

    private long loadLong(String key, long defObj) {
        return store.getLong(key, defObj);
    }

    private float loadFloat(String key, float defObj) {
        return store.getFloat(key, defObj);
    }

    private boolean loadBoolean(String key, boolean defObj) {
        return store.getBoolean(key, defObj);
    }

    private void removeValue(String key) {
        store.remove(key);
    }

    /**
     * Reports presence regardless of the stored value's type.
     */
    private boolean containsValue(String key) {
        return store.contains(key);
    }
}
