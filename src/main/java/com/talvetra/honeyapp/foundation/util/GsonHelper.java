/*
 * Holds one Gson, built once when the class loads, with custom handling for booleans, tracker data
 * and effect filters, null fields written out and a fixed date pattern. Callers can take that Gson
 * directly through getGson. They can also use the instance methods, which return early on empty
 * input or a String target and otherwise pass the input to the same Gson.
 */
package com.talvetra.honeyapp.foundation.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;
import com.dorviria.hanimedia.draft.Tracker.TrackInfoDeserializable;
import com.dorviria.hanimedia.draft.Tracker.TrackerInfoSerializer;
import com.talvetra.moment.mediautils.model.EffectDeserializer;
import com.talvetra.moment.mediautils.model.EffectFilter;

import java.lang.reflect.Type;

/**
 * 全局的 Gson 工具类
 */
public class GsonHelper {
  /**
   * Created eagerly at class initialisation, so the private constructor runs once and getInstance
   * needs no locking.
   */
  private static GsonHelper INSTANCE = new GsonHelper();

  private Gson gson;

  private GsonHelper() {
    GsonBuilder builder = new GsonBuilder();
    // 序列化 map的key可以使任何类型
    builder.enableComplexMapKeySerialization();
    // 反序列化 Boolean 特殊处理
    builder.registerTypeAdapter(Boolean.class, new com.talvetra.honeyapp.foundation.util.BooleanDeserializer());
    // 反序列化 boolean 特殊处理
    builder.registerTypeAdapter(boolean.class, new com.talvetra.honeyapp.foundation.util.BooleanDeserializer());
    // 反序列化 Tracker
    builder.registerTypeAdapter(AbsTrackerData.class, new TrackInfoDeserializable());
    // 反序列化 EffectFilter
    builder.registerTypeAdapter(EffectFilter.class, new EffectDeserializer());
    // 序列化 Tracker
    builder.registerTypeAdapter(AbsTrackerData.class, new TrackerInfoSerializer());
    // 定义日期格式
    builder.setDateFormat("MMM d, yyyy HH:mm:ss");
    // 空变量
    builder.serializeNulls();
    gson = builder.create();
  }

  /**
   * Returns the shared Gson itself, so it carries every adapter registered in the constructor.
   */
  public static Gson getGson() {
    return getInstance().gson;
  }

  public static GsonHelper getInstance() {
    return INSTANCE;
  }

  public synchronized String toJson(Object object) {
    return gson.toJson(object);
  }

  /**
   * fromJson<br/>
   * <br/>
   * 注意：若目标对象是 String 返回元数据本身
   */
  @SuppressWarnings("unchecked")
  public <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
    // Null or empty input returns null without calling Gson. When String is requested, the input
    // comes back unparsed, so a quoted JSON string such as "abc" keeps its quotes.
    T result = null;
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    if (type.equals(String.class)) {
      return (T) json;
    }
    result = gson.fromJson(json, type);
    return result;
  }

  @SuppressWarnings("unchecked")
  public <T> T fromJson(JsonElement json, Class<T> type) throws JsonSyntaxException {
    // A null element gives null; otherwise Gson maps the tree and throws JsonSyntaxException when
    // it does not fit the type.
    if (json == null) {
      return null;
    }
    return gson.fromJson(json, type);
  }

  @SuppressWarnings("unchecked")
  public <T> T fromJson(String json, Type type) throws JsonSyntaxException {
    T result = null;
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    // Only the exact String class takes this shortcut; any other Type goes to Gson.
    if (type.equals(String.class)) {
      return (T) json;
    }
    result = gson.fromJson(json, type);
    return result;
  }

  @SuppressWarnings("unchecked")
  public <T> T fromJson(JsonElement json, Type type) throws JsonSyntaxException {
    // This overload has no null check and no String shortcut; the element goes straight to Gson.
    return gson.fromJson(json, type);
  }

}
