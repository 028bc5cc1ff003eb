package com.optimizely.network.socket;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Handles one kind of message (its "action") from the editor.
 */
public interface SocketHandler {
    void handle(@NonNull Map<String, Object> message);
}
