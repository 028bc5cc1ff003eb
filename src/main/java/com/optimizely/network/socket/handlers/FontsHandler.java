/*
 * Asks the view module to send the app's fonts when an editor message arrives; the message content
 * is not read, and without a view module nothing happens.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.ViewModule;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * Sends the editor the fonts the app ships.
 */
public class FontsHandler implements SocketHandler {
    @Nullable private final ViewModule viewModule;

    public FontsHandler(@Nullable ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        if (viewModule != null) {
            viewModule.sendFonts();
        }
    }
}
