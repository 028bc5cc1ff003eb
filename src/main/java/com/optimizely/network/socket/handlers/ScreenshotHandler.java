/*
 * Answers an editor message by asking the screenshot manager to capture and send the screen; the
 * message content is not read, and without a manager nothing happens.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.network.ScreenshotManager;
import com.optimizely.network.socket.SocketHandler;

import java.util.Map;

/**
 * Sends the editor a screenshot of the current screen.
 */
public class ScreenshotHandler implements SocketHandler {
    @Nullable private final ScreenshotManager screenshotManager;

    public ScreenshotHandler(@Nullable ScreenshotManager screenshotManager) {
        this.screenshotManager = screenshotManager;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        // The manager is optional; a null one makes screenshot requests a no-op.
        if (screenshotManager != null) {
            screenshotManager.sendScreenshot();
        }
    }
}
