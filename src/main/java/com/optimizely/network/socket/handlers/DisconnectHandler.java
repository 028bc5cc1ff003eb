package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.OptimizelyEditorModule;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * "editorDisconnected": the editor went away; the edit info screen offers to leave edit mode or
 * to preview.
 */
public class DisconnectHandler implements SocketHandler {
    @NonNull private final OptimizelyEditorModule editorModule;

    public DisconnectHandler(@NonNull OptimizelyEditorModule editorModule) {
        this.editorModule = editorModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        if (editorModule.getPreviewManager() != null) {
            editorModule.getPreviewManager().showEditInfoActivity();
        }
    }
}
