/*
 * Singleton wrapper around one Gson instance, built with adapters for int, Integer, Date,
 * HoneyArModelConfig and Diffuse, with nulls serialized. The string and element fromJson overloads
 * return null for empty or null input instead of calling Gson. The string overloads hand back the
 * input unchanged when the target is String. Raw-resource and file helpers read text first and
 * then use those overloads. registerTypeAdapter adds to the kept builder and rebuilds the Gson.
 */
package com.talvetra.honeyapp.arcore.control;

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
import com.talvetra.honeyapp.arcore.model.brush.Diffuse;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonUtil {
    /**
     * Built eagerly, so every config parse through this class uses ModelConfigDeserializer and
     * DiffuseDeserializer.
     */
    private static JsonUtil instance = new JsonUtil();
    private Gson gson;
    /**
     * Kept so more adapters can be added later through registerTypeAdapter.
     */
    private GsonBuilder gsonBuilder;

    private JsonUtil() {
        gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(int.class, new IntTypeAdapter());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntTypeAdapter());
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        gsonBuilder.registerTypeAdapter(HoneyArModelConfig.class, new ModelConfigDeserializer());
        gsonBuilder.registerTypeAdapter(Diffuse.class, new DiffuseDeserializer());
        // Null fields are written as JSON null by toJson.
        gsonBuilder.serializeNulls();
        gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        return getInstance().gson;
    }

    public static JsonUtil getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        T t = null;
        // TextUtils.isEmpty covers both null and "", so either returns null.
        if (TextUtils.isEmpty(json)) {
            t = null;
        } else if (classOfT.equals(String.class)) {
            t = (T) json;
        } else {
            t = gson.fromJson(json, classOfT);
        }
        return t;
    }

    public <T> T fromJson(JsonElement json, Class<T> classOfT) throws JsonSyntaxException {
        T t = null;
        if (json == null) {
            t = null;
        } else {
            t = gson.fromJson(json, classOfT);
        }
        return t;
    }

    public <T> T fromJson(String json, Type typeOfT1) throws JsonSyntaxException {
        T t = null;
        if (TextUtils.isEmpty(json)) {
            t = null;
        } else if (typeOfT1.equals(String.class)) {
            t = (T) json;
        } else {
            t = gson.fromJson(json, typeOfT1);
        }
        return t;
    }

    /**
     * Unlike the Class overload, a null element goes straight to Gson.
     */
    public <T> T fromJson(JsonElement json, Type typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Reads the raw resource as UTF-8 text.
     */
    public String readRawResource(Context ctx, int file) throws JsonSyntaxException {
        return FileUtils.readStream(ctx.getResources().openRawResource(file), "UTF-8");
    }

    public String readFile(Context ctx, String file) throws JsonSyntaxException {
        return FileUtils.readFile(file);
    }

    public <T> T fromRawResource(Context ctx, int file, Class<T> classOfT) throws JsonSyntaxException {
        String json = readRawResource(ctx, file);
        return this.fromJson(json, classOfT);
    }

    public <T> T fromRawResource(Context ctx, int file, Type javaType) throws JsonSyntaxException {
        String json = readRawResource(ctx, file);
        return this.fromJson(json, javaType);
    }

    public <T> T fromFile(Context ctx, String file, Type javaType) throws JsonSyntaxException {
        String json = FileUtils.readFile(file);
        return this.fromJson(json, javaType);
    }

    public void registerTypeAdapter(Type type, Object typeAdapter) {
        // Rebuilds gson each time; a Gson fetched earlier through getGson keeps the old adapters.
        gsonBuilder.registerTypeAdapter(type, typeAdapter);
        gson = gsonBuilder.create();
    }

    public static void registerAdapter(Type type, JsonDeserializer typeAdapter) {
        // Failures are logged and not rethrown.
        try {
            getInstance().registerTypeAdapter(type, typeAdapter);
        } catch (Exception e) {
            Log.e("json util", "registerAdapter", e);
        }
    }
}
