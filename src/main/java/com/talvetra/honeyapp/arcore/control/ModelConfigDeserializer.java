/*
 * Gson deserializer that builds a HoneyArModelConfig from JSON holding a "type" string and a
 * "metedata" object. Type "ar_object" yields model metadata whose action list is rebuilt by hand,
 * with each entry's class chosen by its own "type"; any other type is parsed as brush metadata.
 * Nested objects are converted through JsonUtil from their JSON text rather than through the
 * supplied context.
 */
package com.talvetra.honeyapp.arcore.control;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talvetra.honeyapp.arcore.model.action.Action;
import com.talvetra.honeyapp.arcore.model.action.DefaultPlaceAction;
import com.talvetra.honeyapp.arcore.model.action.PinchScaleAction;
import com.talvetra.honeyapp.arcore.model.action.SpinRotateAction;
import com.talvetra.honeyapp.arcore.model.action.TapPlaceAction;
import com.talvetra.honeyapp.arcore.model.brush.BrushMetaData;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.honeyapp.arcore.model.model.ModelMetaData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :自定义Json解析
 */
public class ModelConfigDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseModelConfig(json, typeOfT, context);
    }

    public HoneyArModelConfig parseModelConfig(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only a Java null returns null; a JSON null element, or a missing "type" or "metedata"
        // key, throws when read below.
        if (json == null) {
            return null;
        }
        HoneyArModelConfig config = new HoneyArModelConfig();
        String type = json.getAsJsonObject().get("type").getAsString();
        // The key is read exactly as "metedata"; input that spells it any other way fails here.
        JsonObject metadata = json.getAsJsonObject().get("metedata").getAsJsonObject();
        config.setType(type);
        if ("ar_object".equals(type)) {
            ModelMetaData modelMetaData = JsonUtil.getInstance().fromJson(metadata.toString(), ModelMetaData.class);
            List<Action> actions = new ArrayList<>();
            // Actions are parsed one by one because each entry's concrete class depends on its
            // "type" field, which a plain class-based parse cannot choose.
            JsonElement action = metadata.get("actions");
            // A missing or non-array "actions" value leaves the list empty.
            if (action != null && action instanceof JsonArray) {
                for (int i = 0; i < ((JsonArray) action).size(); i++) {
                    JsonElement element = ((JsonArray) action).get(i);
                    String actionType = element.getAsJsonObject().get("type").getAsString();
                    Action a = null;
                    // Unknown action types leave a null and are skipped, so entries typed
                    // "TapToPlace" and "Foo" yield one action.
                    switch (actionType) {
                        case "TapToPlace":
                            a = JsonUtil.getInstance().fromJson(element.toString(), TapPlaceAction.class);
                            break;
                        case "SpinToRotate":
                            a = JsonUtil.getInstance().fromJson(element.toString(), SpinRotateAction.class);
                            break;
                        case "PinchToScale":
                            a = JsonUtil.getInstance().fromJson(element.toString(), PinchScaleAction.class);
                            break;
                        case "DefaultPlace":
                            a = JsonUtil.getInstance().fromJson(element.toString(), DefaultPlaceAction.class);
                            break;
                    }
                    if (a != null) {
                        actions.add(a);
                    }
                }
            }
            // The rebuilt list replaces whatever the class-based parse produced for actions.
            modelMetaData.setActions(actions);
            config.setMetaData(modelMetaData);
        } else {
            // Any type other than "ar_object", including unknown ones, is treated as a brush.
            BrushMetaData brushMetaData = JsonUtil.getInstance().fromJson(metadata.toString(), BrushMetaData.class);
            config.setMetaData(brushMetaData);
        }
        return config;
    }
}
