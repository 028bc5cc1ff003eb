/*
 * Holds how often and when one guide, keyed by id, was shown, and stores that pair as JSON through
 * FeaturePreferences. markShown changes only the in-memory fields, so save must follow to keep
 * them, and load replaces both fields from the stored copy.
 */
package com.talvetra.honeyapp.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.core.glcore.util.JsonUtils;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

public class GuideInfo {


    protected static final String PREFS_NAME = "GUIDE_INFO";
    private int showCounts = 0;
    private long lastShowTime = 0;
    private int id;

    public GuideInfo(int id) {
        this.setId(id);
    }

    public int getShowCounts() {
        return showCounts;
    }

    public void setShowCounts(int showCounts) {
        this.showCounts = showCounts;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The key is the prefix plus the id, e.g. id 3 gives "GUIDE_INFO3".
     */
    protected String prefsKey() {
        return PREFS_NAME + getId();
    }

    protected String serialize() {
        return JsonUtils.getInstance().toJson(this);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return setting.edit();
    }

    public void markShown() {
        // Updates memory only; nothing is written until save() is called.
        setLastShowTime(System.currentTimeMillis());
        setShowCounts(getShowCounts() + 1);
    }

    public void save() {
        FeaturePreferences.putString(prefsKey(), serialize());
    }

    public void load() {
        String v = FeaturePreferences.getString(prefsKey(), "");
        // The empty default means nothing was saved for this key, so both counters start from
        // zero.
        if(v.isEmpty()){
            this.setLastShowTime(0);
            this.setShowCounts(0);
        }else{
            // Parsing with the runtime class lets a subclass read its own JSON; only the two
            // counters are copied, and id stays as constructed.
            GuideInfo i = JsonUtils.getInstance().fromJson(v,this.getClass());
            this.setLastShowTime(i.lastShowTime);
            this.setShowCounts(i.showCounts);
        }

    }
}
