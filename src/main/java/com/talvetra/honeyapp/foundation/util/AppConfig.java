/*
 * Parses a JSON string into public string fields, reading each key with optString so an absent key
 * becomes an empty string, and keeping the nested resource object as re-serialized JSON text.
 */
package com.talvetra.honeyapp.foundation.util;

import org.json.JSONObject;

public class AppConfig {

    public String url;

    public String text;

    public String placeholder;

    public String callback;

    public String title;

    public String resource;

    public String payload;

    public String tag;

    public AppConfig(){
    }

    /**
     * Malformed JSON throws in the JSONObject constructor, and the catch leaves every field at its
     * default of null.
     */
    public AppConfig(String config){
        try {
            JSONObject appConfig = new JSONObject(config);
            url = appConfig.optString("url");
            text = appConfig.optString("text");
            placeholder = appConfig.optString("");
            callback = appConfig.optString("callback");
            title = appConfig.optString("title");
            // If resource is present but not a JSON object, optJSONObject gives null and the
            // resulting exception is swallowed, so the fields already read stay set and resource
            // stays null.
            if(appConfig.has("resource"))
                resource = appConfig.optJSONObject("resource").toString();
        } catch (Exception e) {
        }
    }
}
