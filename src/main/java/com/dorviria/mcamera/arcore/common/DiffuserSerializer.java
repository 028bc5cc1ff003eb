/*
 * Builds a Diffuse from a JSON object whose "type" says how to read "data": a float array for
 * "color", a single string for "texture", or a string array for "textures".
 */
package com.dorviria.mcamera.arcore.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorviria.mcamera.arcore.model.brush.Diffuse;

import java.lang.reflect.Type;

public class DiffuserSerializer implements JsonDeserializer<Diffuse> {
    @Override
    public Diffuse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(json == null){
            return null;
        }
        Diffuse diffuse = new Diffuse();
        String type = json.getAsJsonObject().get("type").getAsString();
        // The data stays raw JSON text. For "texture" the string value is read without its
        // quote marks.
        String data = json.getAsJsonObject().get("data").toString();
        // Any other type returns a Diffuse with none of the three set. For example, "color" with
        // data [1,0,0,1] gives a four-element float array.
        switch (type){
            case "color":
                float[] color = ArJsonUtils.getInstance().fromJson(data, float[].class);
                diffuse.setColor(color);
                break;
            case "texture":
                diffuse.setTexture(json.getAsJsonObject().get("data").getAsString());
                break;
            case "textures":
                String[] textures = ArJsonUtils.getInstance().fromJson(data, String[].class);
                diffuse.setTextures(textures);
                break;
        }
        return diffuse;
    }
}
