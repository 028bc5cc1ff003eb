/*
 * Switches the app from edit mode to preview mode when the editor asks, through the editor
 * module's preview manager.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.Optimizely;
import com.optimizely.OptimizelyEditorModule;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * "startPreview": leaves edit mode and restarts the app in preview mode.
 */
public class StartPreviewHandler implements SocketHandler {
    @NonNull private final Optimizely optimizely;
    @NonNull private final OptimizelyEditorModule editorModule;

    public StartPreviewHandler(@NonNull Optimizely optimizely, @NonNull OptimizelyEditorModule editorModule) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        // getPreviewManager is called twice, so the check and the call rely on it returning the
        // same object both times. Without a manager, the request is only logged.
        if (editorModule.getPreviewManager() != null) {
            editorModule.getPreviewManager().startPreviewMode();
        } else {
            optimizely.logVerbose(StartPreviewHandler.class.getSimpleName(), "No preview manager to start preview");
        }
    }
}
