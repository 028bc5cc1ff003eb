/*
 * Gson adapter that writes a Date as its epoch milliseconds and reads numbers back as a Date,
 * taking short values as seconds.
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
import java.util.Date;

/**
 * The raw interfaces let it be registered for any type, but serialize casts to Date, so a non-Date
 * value throws ClassCastException.
 */
public class DateTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDate(json,typeOfT,context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeDate((Date) src,typeOfSrc,context);
    }

    public JsonElement serializeDate(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getTime());
    }

    /**
     * Example: "120" has 3 characters, so it becomes 120 * 1000 = 120000 ms after the epoch;
     * "1234567" has 7 characters and is used as milliseconds as is.
     */
    public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Empty gives the current date, "NaN" gives null, fewer than 7 characters are read as seconds, otherwise milliseconds
        return !TextUtils.isEmpty(json.getAsString()) ? json.getAsString().equals("NaN") ? null : json.getAsString().
                length() < 7 ?
                new Date(json.getAsLong() * 1000) : new Date(json.getAsLong()) : new Date();
    }
}
