/*
 * Turns a manifest JSON object into an ArModelConfig, choosing model or brush metadata by its
 * "type" field. For model metadata the actions list is rebuilt entry by entry so each action is
 * parsed into its concrete class, in the order given.
 */
package com.dorviria.mcamera.arcore.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dorviria.mcamera.arcore.model.action.Action;
import com.dorviria.mcamera.arcore.model.action.DefaultPlaceAction;
import com.dorviria.mcamera.arcore.model.action.TapPlaceAction;
import com.dorviria.mcamera.arcore.model.brush.BrushMetaData;
import com.dorviria.mcamera.arcore.model.common.ArModelConfig;
import com.dorviria.mcamera.arcore.model.model.ModelMetaData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArModelSerializer implements JsonDeserializer<ArModelConfig> {
    @Override
    public ArModelConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A null element yields a null config instead of an exception.
        if(json == null){
            return null;
        }
        ArModelConfig arModelConfig = new ArModelConfig();
        // "type" and the "metedata" object are both required; if either key is absent, get returns
        // null and the chained call throws.
        String type = json.getAsJsonObject().get("type").getAsString();
        JsonObject metaData = json.getAsJsonObject().get("metedata").getAsJsonObject();
        arModelConfig.setType(type);
        // Only "ar_object" selects model metadata; every other type string, including unknown
        // ones, is parsed as brush metadata.
        if("ar_object".equals(type)){
            ModelMetaData model = ArJsonUtils.getInstance().fromJson(metaData.toString(),ModelMetaData.class);
            // Built here and set after parsing, so it replaces whatever the plain parse put into
            // the actions field.
            List<Action> actions = new ArrayList<>();
            JsonElement actionJson = metaData.get("actions");
            // A missing actions key or a non-array value leaves the list empty.
            if(actionJson != null && actionJson instanceof JsonArray){
                for(int i = 0; i < ((JsonArray) actionJson).size() ; i++){
                    Action action = null;
                    JsonElement ele = ((JsonArray) actionJson).get(i);
                    String typeAction = ele.getAsJsonObject().get("type").getAsString();
                    // Each action's own "type" picks its class; unknown types leave action null
                    // and are dropped, so [TapToPlace, Foo, DefaultPlace] yields two actions in
                    // that order.
                    switch (typeAction){
                        case "TapToPlace":
                            action = ArJsonUtils.getInstance().fromJson(ele.toString(), TapPlaceAction.class);
                            break;
                        case "DefaultPlace":
                            action = ArJsonUtils.getInstance().fromJson(ele.toString(), DefaultPlaceAction.class);
                            break;
                    }
                    if(action != null){
                        actions.add(action);
                    }
                }
            }
            model.setActions(actions);
            arModelConfig.setMetaData(model);
        }else {
            BrushMetaData brushMetaData = ArJsonUtils.getInstance().fromJson(metaData.toString(),BrushMetaData.class);
            arModelConfig.setMetaData(brushMetaData);
        }
        return arModelConfig;
    }
}
