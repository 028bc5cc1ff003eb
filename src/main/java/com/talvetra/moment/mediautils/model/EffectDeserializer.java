package com.talvetra.moment.mediautils.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter of EffectFilter: writes every field of the actual subclass with its "className",
 * and reads the subclass named there back (the reading is the effect deserializer's).
 */
public class EffectDeserializer extends com.dorviria.hanimedia.effect.EffectDeserializer
        implements JsonSerializer<EffectFilter> {

    @Override
    public JsonElement serialize(EffectFilter src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement element = context.serialize(src, src.getClass());
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            object.addProperty("className", src.getClass().getName());
        }
        return element;
    }
}
