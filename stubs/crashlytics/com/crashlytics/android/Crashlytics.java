// Stand-in for Crashlytics (not served by any registry): there is no crash-report service, so
// reports and keys go to the device log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Answers answers = Answers.getInstance();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }
}
