/*
 * Handles an editor message by asking the view module to send its data through the editor bridge;
 * the message content is ignored, and without a view module nothing happens.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.EditorBridge;
import com.optimizely.ViewModule;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * Sends the editor the image assets the device holds.
 */
public class AssetsHandler implements SocketHandler {
    @NonNull private final EditorBridge editorModule;
    @Nullable private final ViewModule viewModule;

    public AssetsHandler(@NonNull EditorBridge editorModule, @Nullable ViewModule viewModule) {
        this.editorModule = editorModule;
        this.viewModule = viewModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        // The view module is optional, so a null one turns the message into a no-op.
        if (viewModule != null) {
            viewModule.sendToEditor(editorModule);
        }
    }
}
