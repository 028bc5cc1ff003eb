/*
 * Wraps a single SharedPreferences file, opened by name in MODE_MULTI_PROCESS, with typed put, get
 * and remove methods that the static facade in PreferenceUtil calls through. Each write opens an
 * editor and finishes with apply(), so the in-memory map changes at once and the disk write
 * happens in the background. The typed getters swallow exceptions and fall back to the caller's
 * default; a ClassCastException from reading a key stored under a different type is the usual
 * case. Dates are kept as epoch milliseconds, with -1 standing for null.
 */
package com.talvetra.framework.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.framework.DeviceUtils;

import java.util.Date;
import java.util.Map;

/**
 * 配置存储类
 */

public class PreferenceStore {

    private SharedPreferences prefs = null;

    /**
     * Private; instances are made only through create. A null context falls back to the
     * application context from DeviceUtils.
     */
    private PreferenceStore(Context context, String name) {
        if (context == null) {
            context = DeviceUtils.getContext();
        }

        prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Factory used by PreferenceUtil; it repeats the null-context fallback before constructing.
     */
    static PreferenceStore create(Context context, String name) {
        if (context == null) {
            context = DeviceUtils.getContext();
        }

        return new PreferenceStore(context, name);
    }

    boolean contains(String key) {
        return prefs.contains(key);
    }

    void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    void putFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * A null date is written as -1, which getDate with a null default reads back as null; for
     * example, new Date(0) is stored as 0.
     */
    void putDate(String key, Date date) {
        long time = -1;
        if (date != null) {
            time = date.getTime();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, time);
        editor.apply();
    }

    /**
     * Every entry goes into one editor and a single apply(), so the whole batch lands together.
     * Types without a branch, including Date, Double or byte[], are stored as their toString text,
     * and a null value is passed to putString as null, which SharedPreferences treats as a
     * removal.
     */
    void putAll(ContentValues contentValues) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, value == null ? null : value.toString());
            }
        }
        editor.apply();
    }

    /**
     * Single-key counterpart of putAll, except that a Date is stored as milliseconds through
     * putDate instead of as text; each branch performs its own apply().
     */
    void put(String key, Object value) {
        if (value instanceof Long) {
            putLong(key, (long) value);
        } else if (value instanceof Float) {
            putFloat(key, (float) value);
        } else if (value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Integer) {
            putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            putBoolean(key, (boolean) value);
        } else if (value instanceof Date) {
            putDate(key, (Date) value);
        } else {
            putString(key, value == null ? null : value.toString());
        }
    }

    /**
     * The runtime type of defaultValue chooses the typed reader; for example, Integer 0 selects
     * getInt. A null or unrecognised default reads the key as a string with null as the fallback,
     * so it returns the stored string or null.
     */
    Object get(String key, Object defaultValue) {
        Object retObj = defaultValue;
        try {

            if (defaultValue instanceof Long) {
                retObj = getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                retObj = getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof String) {
                retObj = getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                retObj = getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                retObj = getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Date) {
                retObj = getDate(key, (Date) defaultValue);
            } else {
                retObj = prefs.getString(key, null);
            }
        } catch (Exception e) {
            // Any failure in the typed readers returns the caller's default unchanged.
            retObj = defaultValue;
        }

        return retObj;
    }

    /**
     * If the key holds a non-string value, the read throws and defValue is returned.
     */
    String getString(String key, String defValue) {
        String retVal = defValue;

        try {
            retVal = prefs.getString(key, defValue);
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * The numeric and boolean getters follow the same pattern: they start from the default and
     * keep it when the read throws on a type mismatch.
     */
    long getLong(String key, Long defValue) {
        long retVal = defValue;

        try {
            retVal = prefs.getLong(key, defValue);
        } catch (Exception e) {
        }
        return retVal;
    }

    float getFloat(String key, Float defValue) {
        float retVal = defValue;

        try {
            retVal = prefs.getFloat(key, defValue);
        } catch (Exception e) {
        }
        return retVal;
    }

    int getInt(String key, Integer defValue) {
        int retVal = defValue;

        try {
            retVal = prefs.getInt(key, defValue);
        } catch (Exception e) {
        }
        return retVal;
    }

    boolean getBoolean(String key, Boolean defValue) {
        boolean retVal = defValue;

        try {
            retVal = prefs.getBoolean(key, defValue);
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * With a non-null default, a missing key produces a new Date equal to the default's time. With
     * a null default, the sentinel -1 (missing or stored null) yields null.
     */
    Date getDate(String key, Date defValue) {
        Date retDate = defValue;
        try {
            if (retDate != null) {
                retDate = new Date(prefs.getLong(key, retDate.getTime()));
            } else {
                long retTimeMillis = prefs.getLong(key, -1);
                if (retTimeMillis == -1) {
                    retDate = null;
                } else {
                    retDate = new Date(retTimeMillis);
                }
            }
        } catch (Exception e) {
        }
        return retDate;
    }

    /**
     * Exposes the underlying SharedPreferences for callers that need direct access or listeners.
     */
    SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Removes every key in this file with a single apply().
     */
    void clear() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }
}
