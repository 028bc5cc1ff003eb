/*
 * Answers an editor request for the current screen's view tree. It hands the view module's current
 * root view back to the module's sendViewHierarchy, along with the SDK and the editor bridge.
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
 * Sends the editor the view tree of the current screen.
 */
public class ViewTreeHandler implements SocketHandler {
    @NonNull private final Optimizely optimizely;
    @Nullable private final ViewModule viewModule;
    @NonNull private final EditorBridge editorModule;

    public ViewTreeHandler(@NonNull Optimizely optimizely, @Nullable ViewModule viewModule, @NonNull EditorBridge editorModule) {
        this.optimizely = optimizely;
        this.viewModule = viewModule;
        this.editorModule = editorModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        // With no view module or no current root view, nothing is sent and nothing is logged. The
        // message contents are never read.
        if (viewModule != null && viewModule.getCurrentRootView() != null) {
            viewModule.sendViewHierarchy(viewModule.getCurrentRootView(), optimizely, viewModule, editorModule);
        }
    }
}
