/*
 * Gson deserializer that ignores the declared type and rebuilds an Effect subclass, named by the
 * JSON's className field, through Effect.createEffect. deserialize only delegates to
 * deserializeEffect.
 */
package com.dorviria.hanimedia.effect;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class EffectDeserializer implements JsonDeserializer {

    public EffectDeserializer() {
    }

    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return deserializeEffect(jsonElement, type, jsonDeserializationContext);
    }

    public Effect deserializeEffect(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        Effect result = null;
        try {

            // A missing className, or an element that is not a JSON object, throws here and is
            // caught, so null is returned.
            String className = jsonElement.getAsJsonObject().get("className").getAsString();

            result = Effect.createEffect(className, jsonElement);
        } catch (Exception ex) {

        }

        return result;
    }


}
