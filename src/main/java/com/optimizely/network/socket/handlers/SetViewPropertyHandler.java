/*
 * Checks an editor message that changes one view property and forwards it to the view module. The
 * nested value map is converted into a JSONObject on the way.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.ViewModule;
import com.optimizely.network.socket.SocketHandler;

import org.json.JSONObject;

import java.util.Map;

/**
 * "setViewProperty": changes a property of a view ({"optimizelyId", "property", "value": {...}}).
 */
public class SetViewPropertyHandler implements SocketHandler {
    @NonNull private final Optimizely optimizely;
    @Nullable private final ViewModule viewModule;

    public SetViewPropertyHandler(@NonNull Optimizely optimizely, @Nullable ViewModule viewModule) {
        this.optimizely = optimizely;
        this.viewModule = viewModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        Object optimizelyId = message.get("optimizelyId");
        Object property = message.get("property");
        Object value = message.get("value");
        // Each of these ends in one verbose log line and no change: no view module, a non-string
        // id or property, or a value that is not a map.
        if (viewModule == null || !(optimizelyId instanceof String) || !(property instanceof String) || !(value instanceof Map)) {
            optimizely.logVerbose(SetViewPropertyHandler.class.getSimpleName(), "Incomplete setViewProperty message");
            return;
        }
        // The raw Map cast is unchecked. The map is wrapped as a JSONObject, the form the view
        // module's setViewProperty takes.
        viewModule.setViewProperty((String) optimizelyId, (String) property, new JSONObject((Map) value));
    }
}
