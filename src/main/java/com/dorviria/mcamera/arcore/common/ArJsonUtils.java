/*
 * Holds one shared Gson configured with custom int, Integer, Date, ArModelConfig and Diffuse
 * adapters and with null serialization. Around it are parsing helpers and readers for raw
 * resources and files. The readers funnel into the fromJson overloads and share their empty-input
 * and String shortcuts. Adapters can be added at runtime, and each addition rebuilds the Gson.
 */
package com.dorviria.mcamera.arcore.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.core.glcore.util.DateTypeAdapter;
import com.core.glcore.util.FileUtils;
import com.core.glcore.util.IntTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.dorviria.mcamera.arcore.model.brush.Diffuse;
import com.dorviria.mcamera.arcore.model.common.ArModelConfig;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;

public class ArJsonUtils {

    private static ArJsonUtils instance = new ArJsonUtils();

    private Gson gson;
    private GsonBuilder builder;

    private ArJsonUtils() {
        this.builder = new GsonBuilder();
        builder.registerTypeAdapter(int.class, new IntTypeAdapter());
        builder.registerTypeAdapter(Integer.class, new IntTypeAdapter());
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        builder.registerTypeAdapter(ArModelConfig.class,new ArModelSerializer());
        builder.registerTypeAdapter(Diffuse.class,new DiffuserSerializer());
        // Fields holding null are written out as explicit nulls instead of being omitted.
        builder.serializeNulls();
        gson = builder.create();
    }


    public static Gson buildInGson() {
        return getInstance().gson;
    }

    public static ArJsonUtils getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * A null or empty string returns null without calling Gson. Asking for String returns the raw
     * text unparsed, so a quoted JSON string keeps its quotes. Malformed JSON for any other type
     * throws JsonSyntaxException.
     */
    public <T> T fromJson(String jsonStr, Class<T> clazz) throws JsonSyntaxException {
        T reult = null;
        if (TextUtils.isEmpty(jsonStr))
            return null;
        else if (clazz.equals(String.class))
            return (T) jsonStr;
        else
            reult = gson.fromJson(jsonStr, clazz);
        return reult;
    }

    public <T> T fromJson(JsonElement element, Class<T> clazz) throws JsonSyntaxException {
        T reult = null;
        if (element == null)
            return null;
        else
            reult = gson.fromJson(element, clazz);
        return reult;
    }

    public <T> T fromJson(String jsonStr, Type javaType) throws JsonSyntaxException {
        T reult = null;
        if (TextUtils.isEmpty(jsonStr)) return reult;
        if (javaType.equals(String.class)) {
            return (T) jsonStr;
        }
        reult = gson.fromJson(jsonStr, javaType);
        return reult;
    }

    /**
     * Unlike the other overloads, this one has no shortcut checks and passes the element straight
     * to Gson.
     */
    public <T> T fromJson(JsonElement element, Type javaType) throws JsonSyntaxException {
        return gson.fromJson(element, javaType);
    }

    /**
     * Reads the raw resource through the Context's resources and decodes it as UTF-8.
     */
    public String jsonStringFromRawFile(Context context, int fileId) throws JsonSyntaxException {
        InputStream inputStream = context.getResources().openRawResource(fileId);
        return FileUtils.readStream(inputStream, "UTF-8");
    }

    public String jsonStringFromFile(Context context, String filePath) throws JsonSyntaxException {
        return FileUtils.readFile(filePath);
    }

    public <T> T jsonObjectFromRawFile(Context context, int fileId, Class<T> clazz) throws JsonSyntaxException {
        String jsonString = jsonStringFromRawFile(context, fileId);
        return fromJson(jsonString, clazz);
    }

    public <T> T jsonObjectFromRawFile(Context context, int fileId, Type javaType) throws JsonSyntaxException {
        String jsonString = jsonStringFromRawFile(context, fileId);
        return fromJson(jsonString, javaType);
    }

    public <T> T jsonObjectFromFilePath(Context context, String filePath, Type javaType) throws JsonSyntaxException {
        String jsonString = FileUtils.readFile(filePath);
        return fromJson(jsonString, javaType);
    }

    /**
     * Builds a new Gson on each call and replaces the field, so a Gson taken earlier from
     * buildInGson does not see the new adapter and must be fetched again.
     */
    public void registerTypeAdapter(Type type, Object typeAdapter) {
        builder.registerTypeAdapter(type, typeAdapter);
        gson = builder.create();
    }

    /**
     * Static shortcut that logs any Exception from registration and swallows it instead of
     * propagating it.
     */
    public static void registerAdapter(Type type, JsonDeserializer deserializer) {
        try {
            getInstance().registerTypeAdapter(type, deserializer);
        } catch (Exception e) {
            Log.e("json util", "registerAdapter", e);
        }
    }
}
