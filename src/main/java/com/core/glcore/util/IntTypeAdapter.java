/*
 * Parses an int from a JSON number or string by trying an int parse first and a double parse
 * second. Null, empty or unparsable input gives 0 rather than an exception, and serializing writes
 * the plain number.
 */
package com.core.glcore.util;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for int fields: reads numbers, numeric strings and decimals (truncated); an empty
 * or unreadable value gives 0.
 */
public class IntTypeAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return 0;
        }
        // Numbers and strings both come out as text, so one parse path serves both.
        String value = json.getAsString();
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Example: " 42 " gives 42 after trimming.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                // Example: "3.9" gives 3 and "-3.9" gives -3, because the cast truncates toward
                // zero. A double beyond int range narrows to Integer.MAX_VALUE or MIN_VALUE.
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
