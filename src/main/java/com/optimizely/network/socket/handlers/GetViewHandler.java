/*
 * Looks up the string "optimizelyId" from an editor message and asks the view module to send that
 * view to the socket. A message without that id, or one arriving when there is no view module, is
 * only logged.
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
 * "getView": sends the editor one view, by its Optimizely id, with its layout.
 */
public class GetViewHandler implements SocketHandler {
    @NonNull private final Optimizely optimizely;
    @Nullable private final ViewModule viewModule;
    @NonNull private final EditorBridge editorModule;

    public GetViewHandler(@NonNull Optimizely optimizely, @Nullable ViewModule viewModule, @NonNull EditorBridge editorModule) {
        this.optimizely = optimizely;
        this.viewModule = viewModule;
        this.editorModule = editorModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        Object optimizelyId = message.get("optimizelyId");
        // A non-string id, such as a number, counts as missing.
        if (viewModule != null && optimizelyId instanceof String) {
            viewModule.sendViewToSocket((String) optimizelyId, true);
        } else {
            // This also runs when the id is present but there is no view module, even though the
            // log text only mentions the id.
            optimizely.logVerbose(GetViewHandler.class.getSimpleName(), "getView without a view id");
        }
    }
}
