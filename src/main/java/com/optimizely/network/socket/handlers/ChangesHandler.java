/*
 * Used for both "clearChanges" and "getAll": each message resets the view change history, and only
 * "clearChanges" then sends the current view hierarchy again. Without a view module it does
 * nothing.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * "clearChanges" drops the view changes made from the editor and sends the screen again;
 * "getAll" starts the editor from a screen without changes.
 */
public class ChangesHandler implements SocketHandler {
    @NonNull private final Optimizely optimizely;
    @NonNull private final EditorBridge editorModule;
    @Nullable private final ViewModule viewModule;

    public ChangesHandler(@NonNull Optimizely optimizely, @NonNull EditorBridge editorModule, @Nullable ViewModule viewModule) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
        this.viewModule = viewModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        if (viewModule == null) {
            return;
        }
        viewModule.resetViewChangeHistory();
        // For "getAll" only the reset happens; with no current root view nothing is sent, though
        // the history has already been cleared.
        if ("clearChanges".equals(message.get("action")) && viewModule.getCurrentRootView() != null) {
            viewModule.sendViewHierarchy(viewModule.getCurrentRootView(), optimizely, viewModule, editorModule);
        }
    }
}
