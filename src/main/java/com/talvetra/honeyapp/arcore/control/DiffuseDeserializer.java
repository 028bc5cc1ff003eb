/*
 * Gson deserializer for Diffuse, registered in JsonUtil, that reads "type" and fills one of
 * texture, textures or color from "data".
 */
package com.talvetra.honeyapp.arcore.control;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talvetra.honeyapp.arcore.model.brush.Diffuse;

import java.lang.reflect.Type;

public class DiffuseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseDiffuse(json, typeOfT, context);
    }

    public Diffuse parseDiffuse(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        Diffuse diffuse = null;

        // A null element gives a null Diffuse.
        if (json == null) {
            diffuse = null;
        } else {
            diffuse = new Diffuse();
            // If "type" is absent, get returns null and this line throws.
            String dType = json.getAsJsonObject().get("type").getAsString();
            // "data" is taken as JSON text; a texture name is read separately as a plain string.
            // Arrays are parsed again below.
            String dData=json.getAsJsonObject().get("data").toString();
            // Any other type returns a Diffuse with nothing set.
            switch (dType) {
                case "texture":
                    diffuse.setTexture(json.getAsJsonObject().get("data").getAsString());
                    break;
                case "textures":
                    // e.g. data ["a.png","b.png"] gives a two-element array.
                    String[] textures = JsonUtil.getInstance().fromJson(dData, String[].class);
                    diffuse.setTextures(textures);
                    break;
                case "color":
                    // e.g. data [1,0,0,1] gives {1,0,0,1}; the length is not checked.
                    float[] color = JsonUtil.getInstance().fromJson(dData, float[].class);
                    diffuse.setColor(color);
                    break;
                default:
                    break;
            }
        }

        return diffuse;
    }
}
