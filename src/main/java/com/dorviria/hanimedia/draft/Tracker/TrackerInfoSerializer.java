/*
 * Gson serializer that writes an AbsTrackerData using its runtime class, so subclass fields and
 * the inherited className reach the JSON.
 */
package com.dorviria.hanimedia.draft.Tracker;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TrackerInfoSerializer implements JsonSerializer<AbsTrackerData> {

    public TrackerInfoSerializer() {

    }

    public JsonElement serialize(AbsTrackerData effectParam, Type type, JsonSerializationContext jsonSerializationContext) {
        Type clazz = effectParam.getClass();
        // A fresh Gson has no custom adapters registered, so the fields are written by default
        // reflection.
        Gson obj = new Gson();
        JsonElement je = obj.toJsonTree(effectParam, clazz);
        return je;
    }


}
