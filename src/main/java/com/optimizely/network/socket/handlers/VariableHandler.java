/*
 * On any editor message, asks the variable manager to run its fields-loaded step.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.network.socket.SocketHandler;
import com.optimizely.variables.VariableManager;

import java.util.Map;

/**
 * Sends the editor the app's live variables.
 */
public class VariableHandler implements SocketHandler {
    @NonNull private final VariableManager variableManager;

    public VariableHandler(@NonNull VariableManager variableManager) {
        this.variableManager = variableManager;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        // The message contents are ignored, so every request triggers the same onFieldsLoaded
        // call.
        variableManager.onFieldsLoaded();
    }
}
