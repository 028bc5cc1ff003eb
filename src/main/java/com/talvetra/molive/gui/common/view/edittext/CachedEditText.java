/*
 * Keeps the box's text in two places. One is an in-memory copy, taken by saveCache and put back by
 * restoreCache. The other is a private preferences file, where saveCachedText writes the text
 * under a caller-chosen key and loadCachedText or the static getCachedText read it back. A
 * separate map holds arbitrary extra values by key and is independent of both copies.
 */
package com.talvetra.molive.gui.common.view.edittext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * EditText that can park its text (and extra values) in memory and bring it back, or keep it
 * under a key in the preferences so a later box can read it.
 */
public class CachedEditText extends EditText {

    private static final String PREFS_NAME = "cached_edit_text";

    private String cache;
    private final Map<String, Object> extras = new HashMap<>();

    public CachedEditText(Context context) {
        super(context);
    }

    public CachedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void saveCache() {
        // Overwrites any earlier copy; toString keeps only the characters, so styling spans are
        // not kept.
        cache = getText().toString();
    }

    public void restoreCache() {
        // Before the first saveCache the cache is null and the box is left unchanged.
        if (cache != null) {
            setText(cache);
            // Puts the cursor after the restored text rather than at the start.
            setSelection(getText().length());
        }
    }

    public String getCache() {
        return cache;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void saveCachedText(String key) {
        prefs(getContext()).edit().putString(key, getText().toString()).apply();
    }

    public void loadCachedText(String key) {
        setText(getCachedText(getContext(), key));
    }

    public static String getCachedText(Context context, String key) {
        // A key that was never saved reads as an empty string, so loadCachedText then clears the
        // box.
        return prefs(context).getString(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
