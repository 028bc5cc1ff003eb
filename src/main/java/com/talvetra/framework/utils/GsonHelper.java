/*
 * Wraps one eagerly built, shared Gson configured to read booleans leniently, format dates with a
 * fixed pattern and write null fields. getGson exposes it. The String fromJson overloads return
 * null for empty text and hand raw text back unparsed when String is the target.
 */
package com.talvetra.framework.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonHelper {

    private Gson gson;
    private static GsonHelper INSTANCE = new GsonHelper();

    private GsonHelper() {
        GsonBuilder builder = new GsonBuilder();
        // Registered for both the boxed and primitive types, so every boolean field goes through
        // BooleanDeserializer.
        builder.registerTypeAdapter(Boolean.class, new BooleanDeserializer());
        builder.registerTypeAdapter(boolean.class, new BooleanDeserializer());
        builder.setDateFormat("MMM d, yyyy HH:mm:ss");
        builder.serializeNulls();
        gson = builder.create();
    }

    public static Gson getGson() {
        return getInstance().gson;
    }

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Null or empty json gives null; with String.class, the json text is returned unparsed, quotes
     * and all.
     */
    public <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException{
        T t;
        if (TextUtils.isEmpty(json)){
            t = null;
        }else if (clazz.equals(String.class)){
            t = (T) json;
        }else{
            t = gson.fromJson(json, clazz);
        }
        return t;
    }

    public <T> T fromJson(JsonElement jsonElement, Class<T> clazz) throws JsonSyntaxException {
        return jsonElement == null ? null : gson.fromJson(jsonElement,clazz);
    }

    /**
     * Follows the same rules as the Class overload, but the String check only matches when type is
     * exactly String.class.
     */
    public <T> T fromJson(String json, Type type) throws JsonSyntaxException{
        T t;
        if (TextUtils.isEmpty(json)){
            t = null;
        }else if (type.equals(String.class)){
            t = (T) json;
        }else{
            t = gson.fromJson(json, type);
        }
        return t;
    }

    public <T> T fromJson(JsonElement jsonElement, Type type) throws JsonSyntaxException{
        return gson.fromJson(jsonElement, type);
    }

    public class BooleanDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseBoolean(json, typeOfT, context);
        }

        public Boolean parseBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            Boolean flag;

            try {
                // Numbers decide first: 0 is false, and any other int, such as 2 or a numeric
                // string like "1", is true.
                flag = json.getAsInt() == 0 ? false : true;
            } catch (Exception e) {
                try {
                    // Non-numeric values fall back to getAsBoolean, which is true only for true or
                    // the text "true" in any case; anything that throws here is false.
                    flag = json.getAsBoolean();
                } catch (Exception e1) {
                    flag = false;
                }
            }

            return flag;
        }
    }
}
