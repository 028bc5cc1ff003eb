/*
 * Provides typed read, write, remove and contains helpers over Android SharedPreferences. Each
 * helper first resolves a file name from the runtime subclass name, a user part and the subclass
 * suffix. The isPrivate flag picks the user part: the current user id, or the fixed default.
 * Writes commit before returning. Reads fall back to the caller's default when the key is empty or
 * the store is unavailable.
 */
package com.talvetra.honeyapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.account.UserManager;

import java.util.Set;

public class BasePreferences {

    /**
     * Stands in for a user id whenever isPrivate is false, so all users share that file.
     */
    private static final String DEFAULT_USER_SUFFIX = "000000";

    public interface PrefNames {
        String PRIMARY_STORE = "honey_aaaaa_bb";
        String SECONDARY_STORE = "honey_eeeee_bb";
    }

    public static final String SYSTEM_FLAG_KEY = "system_key_field_flag";

    /**
     * suffix for preferences name.
     */
    protected String suffix = "";


    /**
     * Fetched from DeviceInfoUtil on each call rather than stored in the instance.
     */
    private Context getContext() {
        return DeviceInfoUtil.getAppContext();
    }


    protected void writeInt(String key, int value, boolean isPrivate) {

        // An empty key ends the write silently, without reporting anything to the caller.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        // The name is recomputed on every call. For private stores, a change of user id sends
        // later writes to that user's file.
        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return;
        }

        SharedPreferences.Editor editer = sp.edit();
        editer.putInt(key, value);
        // commit blocks the calling thread until the value has been written.
        editer.commit();
    }

    /**
     * Follows the same steps as writeInt: key check, file lookup, then a synchronous commit.
     */
    protected void writeBoolean(String key, boolean value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return;
        }

        SharedPreferences.Editor editer = sp.edit();
        editer.putBoolean(key, value);
        editer.commit();
    }

    /**
     * A null value passed to putString removes the key from the file rather than storing anything.
     */
    protected void writeString(String key, String value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return;
        }

        SharedPreferences.Editor editer = sp.edit();
        editer.putString(key, value);
        editer.commit();
    }

    protected void writeLong(String key, long value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return;
        }

        SharedPreferences.Editor editer = sp.edit();
        editer.putLong(key, value);
        editer.commit();
    }

    protected void writeFloat(String key, float value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return;
        }

        SharedPreferences.Editor editer = sp.edit();
        editer.putFloat(key, value);
        editer.commit();
    }


    /**
     * The given set is passed straight to the editor.
     */
    protected void writeStringSet(String key, Set<String> value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return;
        }

        SharedPreferences.Editor editer = sp.edit();
        editer.putStringSet(key, value);
        editer.commit();
    }


    /**
     * Returns def_value when the key is empty, the store is unavailable or the key is absent.
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    protected int readInt(String key, int def_value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return def_value;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return def_value;
        }

        return sp.getInt(key, def_value);
    }

    protected boolean readBoolean(String key, boolean def_value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return def_value;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return def_value;
        }

        return sp.getBoolean(key, def_value);
    }

    /**
     * Reads go to the same file the matching write used, as long as isPrivate and the user id are
     * unchanged.
     */
    protected String readString(String key, String def_value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return def_value;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return def_value;
        }

        return sp.getString(key, def_value);
    }

    protected long readLong(String key, long def_value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return def_value;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return def_value;
        }

        return sp.getLong(key, def_value);
    }

    protected float readFloat(String key, float def_value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return def_value;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return def_value;
        }

        return sp.getFloat(key, def_value);
    }


    /**
     * Returns the stored set, or def_value when the key is absent.
     */
    protected Set<String> readStringSet(String key, Set<String> def_value, boolean isPrivate) {

        if (StringUtils.isEmpty(key)) {
            return def_value;
        }

        SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);

        // sp is not found
        if (sp == null) {

            return def_value;
        }

        return sp.getStringSet(key, def_value);
    }


    /**
     * Writes only when the key is present, so removing a missing key touches no file.
     */
    protected void removeValue(String key, boolean isPrivate) {
        if (StringUtils.isNotEmpty(key)) {
            SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);
            if (sp != null && sp.contains(key)) {
                sp.edit().remove(key).commit();
            }
        }
    }

    /**
     * Returns false for an empty key as well as for a key that is not stored.
     */
    protected boolean containsValue(String key, boolean isPrivate) {
        if (StringUtils.isNotEmpty(key)) {
            SharedPreferences sp = getContext().getSharedPreferences(getPrefsName(isPrivate), Context.MODE_PRIVATE);
            if (sp != null && sp.contains(key)) {
                return true;
            }
        }

        return false;
    }

    // private stores are kept apart per user, shared ones use a fixed default part
    private String getUserSuffix(boolean isPrivate) {
        // For example, a user id "u1" gives a private FeaturePreferences file named
        // "com.talvetra.honeyapp.preferences.FeaturePreferencesu1". If getUserId returns null,
        // string concatenation puts the text "null" into the name.
        return isPrivate ? UserManager.getInstance().getUserId() : DEFAULT_USER_SUFFIX;
    }

    /**
     * Example: AppPreferences, not private, suffix "" gives
     * "com.talvetra.honeyapp.preferences.AppPreferences000000". Renaming or moving a subclass
     * changes the file name, and values already saved are no longer found.
     */
    protected String getPrefsName(boolean isPrivate) {
        return getClass().getName() + getUserSuffix(isPrivate) + this.suffix;
    }
}
