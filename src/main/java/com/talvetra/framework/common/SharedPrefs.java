package com.talvetra.framework.common;

import com.talvetra.framework.utils.PreferenceUtil;

/**
 * Small values kept in the app's default preferences; PreferenceUtil does the work.
 */
public class SharedPrefs {

    public static int getInt(String key, int defaultValue) {
        return PreferenceUtil.getDefault(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        PreferenceUtil.putDefault(key, value);
    }
}
