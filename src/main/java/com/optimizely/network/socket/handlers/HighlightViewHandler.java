package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * "highlightView": the editor marks the view on its own copy of the screen, so the device has
 * nothing to change.
 */
public class HighlightViewHandler implements SocketHandler {

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        // the highlight is drawn by the editor
    }
}
