/*
 * Reads and writes string and boolean values in one private SharedPreferences file, opened again
 * from the module's application context on every call.
 */
package com.drarelio.location.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values that the location module keeps across runs.
 */
class Prefs {
    private static SharedPreferences prefs() {
        // Precondition: AppContext must be able to resolve a context before any method here is
        // called.
        return AppContext.getContext().getSharedPreferences("drarelio_location", Context.MODE_PRIVATE);
    }

    static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    static void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk later, so a following read
        // already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
