package com.optimizely.integration;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dimension of a plugin audience condition. Its "name" is the plugin's integration
 * name and the plugin's own key, joined by a dot ("mixpanel.plan").
 */
public class PluginConditionHelper {
    private static final String NAME_KEY = "name";

    private PluginConditionHelper() {
    }

    @NonNull
    public static String getFullDimensionName(@NonNull JSONObject condition) throws JSONException {
        return condition.getString(NAME_KEY);
    }

    /**
     * The part after the integration name; the whole name when it has none.
     */
    @NonNull
    public static String getBaseDimensionName(@NonNull JSONObject condition) throws JSONException {
        String fullName = getFullDimensionName(condition);
        int dot = fullName.indexOf('.');
        return dot >= 0 ? fullName.substring(dot + 1) : fullName;
    }

    /**
     * The integration part of a full dimension name.
     */
    @NonNull
    public static String getIntegrationName(@NonNull String fullName) {
        int dot = fullName.indexOf('.');
        return dot >= 0 ? fullName.substring(0, dot) : fullName;
    }
}
