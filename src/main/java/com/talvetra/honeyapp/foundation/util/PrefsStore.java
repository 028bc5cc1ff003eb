/*
 * Wraps a single private SharedPreferences file behind a lazily created singleton with typed
 * getters and one generic setter. Every method first calls initPrefs, so the preferences are
 * opened on first use from the context returned by DeviceInfoUtil.getAppContext. Writes use
 * commit, so each put or remove finishes writing before it returns.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.honeyapp.DeviceInfoUtil;

public class PrefsStore {
    private static final String PREFS_NAME = "molive";
    public static final String KEY_VIDEO_QUALITY = "molive_shared_video_quality";
    public static final String KEY_SELECT_STAR_NOTICE = "molive_shared_select_star_notice";
    public static final String KEY_SELECT_STAR_INFO = "molive_shared_select_star_info";
    public static final String KEY_GIFT_TIP_HIDE = "molive_shared_gift_tip_hide";
    public static final String KEY_TEXT_SEND_TIME = "molive_shared_text_send_time";
    public static final String KEY_RECOMMEND_FILTER_SEX = "molive_shared_recommend_filter_sex";
    public static final String KEY_RECOMMEND_FILTER_TYPE = "molive_shared_recommend_filter_type";
    public static final String KEY_RECOMMEND_TIP = "molive_shared_recommend_tip";
    public static final String KEY_BTM_TIP = "molive_shared_btm_tip";
    private static PrefsStore instance;
    private SharedPreferences prefs;

    private PrefsStore() {
    }

    /**
     * The instance is created on first call and reused afterwards.
     */
    public static PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
            instance.initPrefs();
        }
        return instance;
    }

    private void initPrefs() {
        if (null == prefs) {
            prefs = DeviceInfoUtil.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The value's runtime type picks the editor method; a value of any other type, or null, writes
     * nothing, although commit still runs.
     */
    public void put(String key, Object val) {
        initPrefs();
        SharedPreferences.Editor editor = prefs.edit(); //获取编辑器
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        }

        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    public String getString(String key, String defaultVal) {
        initPrefs();
        // Reading a key that holds a value of a different type makes SharedPreferences throw
        // ClassCastException, because contains only checks presence, not type.
        return prefs.contains(key) ? prefs.getString(key, defaultVal) : defaultVal;
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        initPrefs();
        return prefs.contains(key) ? prefs.getBoolean(key, defaultVal) : defaultVal;
    }

    public int getInt(String key, int defaultVal) {
        initPrefs();
        return prefs.contains(key) ? prefs.getInt(key, defaultVal) : defaultVal;
    }

    public long getLong(String key, long defaultVal) {
        initPrefs();
        return prefs.contains(key) ? prefs.getLong(key, defaultVal) : defaultVal;
    }

    public float getFloat(String key, float defaultVal) {
        initPrefs();
        return prefs.contains(key) ? prefs.getFloat(key, defaultVal) : defaultVal;
    }

    public void remove(String key) {
        initPrefs();
        if (prefs.contains(key)) {
            // The contains check skips the editor and the disk write when the key is absent.
            prefs.edit().remove(key).commit();
        }
    }
}
