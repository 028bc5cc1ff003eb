/*
 * Static access to the log level, console state and tag white list, stored in the "log_config"
 * shared preferences. init must run first; until then the getters return the given default or an
 * empty list, and the setters do nothing.
 */
package com.core.glcore.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Log settings kept in preferences: the level, console output and the tag white list. */
public class LogConfig {
    private static final String PREFS = "log_config";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_CONSOLE = "console";
    private static final String KEY_WHITE_LIST = "white_list";
    /**
     * Null until init is called.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Keeps the application context's preferences, so the stored reference does not hold the
        // caller's context.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getLevel(int defaultValue) {
        return prefs == null ? defaultValue : prefs.getInt(KEY_LEVEL, defaultValue);
    }

    public static void setLevel(int level) {
        if (prefs != null) {
            // apply updates the in-memory value at once and writes to disk in the background.
            prefs.edit().putInt(KEY_LEVEL, level).apply();
        }
    }

    public static int getConsoleState(int defaultValue) {
        return prefs == null ? defaultValue : prefs.getInt(KEY_CONSOLE, defaultValue);
    }

    public static void setConsoleState(int state) {
        if (prefs != null) {
            prefs.edit().putInt(KEY_CONSOLE, state).apply();
        }
    }

    /** Tags kept comma separated; none gives an empty list. */
    public static List<String> getWhiteList() {
        String value = prefs == null ? null : prefs.getString(KEY_WHITE_LIST, null);
        if (value == null || value.trim().isEmpty()) {
            return new ArrayList<>();
        }
        // Splits on commas without trimming, so "a, b" gives "a" and " b". Each call returns a new
        // list the caller may change.
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
