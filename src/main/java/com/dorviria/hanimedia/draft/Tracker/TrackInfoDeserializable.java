/*
 * Gson deserializer for AbsTrackerData that ignores the declared type and rebuilds the concrete
 * subclass named in the JSON's className field. It returns null when that fails.
 */
package com.dorviria.hanimedia.draft.Tracker;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TrackInfoDeserializable implements JsonDeserializer<AbsTrackerData> {

    public TrackInfoDeserializable() {
    }

    public AbsTrackerData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        AbsTrackerData result = null;
        try {

            // A missing className, or an element that is not a JSON object, throws here and is
            // caught, so the result stays null.
            String className = jsonElement.getAsJsonObject().get("className").getAsString();

            result = AbsTrackerData.createInstance(className, jsonElement);
        } catch (Exception ex) {

        }

        return result;
    }




}
