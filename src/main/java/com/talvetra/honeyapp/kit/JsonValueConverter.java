package com.talvetra.honeyapp.kit;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Turns JSON text back into a tree, so that a Gson writes it as JSON rather than as one string.
 */
public class JsonValueConverter {

    public static JsonElement convert(String json) {
        return new JsonParser().parse(json);
    }
}
