/*
 * Handles an editor message that tries a new value for a live variable. The string key and
 * whatever value came with it go to the variable manager, and the attempt is logged verbosely.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.Optimizely;
import com.optimizely.network.socket.SocketHandler;
import com.optimizely.variables.VariableManager;

import java.util.Map;

/**
 * "setVariable": the editor tries a value of a live variable ({"key", "value"}).
 */
public class SetVariableHandler implements SocketHandler {
    @NonNull private final VariableManager variableManager;
    @NonNull private final Optimizely optimizely;

    public SetVariableHandler(@NonNull VariableManager variableManager, @NonNull Optimizely optimizely) {
        this.variableManager = variableManager;
        this.optimizely = optimizely;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        Object key = message.get("key");
        // A missing or non-string key drops the message without a log line. The value itself is
        // passed on unchecked, null included.
        if (key instanceof String) {
            variableManager.setTestValue((String) key, message.get("value"));
            optimizely.logVerbose(SetVariableHandler.class.getSimpleName(), "Trying value of %s", key);
        }
    }
}
