/*
 * Answers the editor with one "deviceInfo" map listing the project id, SDK user agent, device,
 * Android version, app package identifier and running mode. The incoming message content is not
 * read.
 */
package com.optimizely.network.socket.handlers;

import android.support.annotation.NonNull;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;
import com.optimizely.SdkVersion;
import com.optimizely.core.DeviceUtils;
import com.optimizely.network.socket.SocketHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * "getAll": tells the editor which app, device and SDK it talks to.
 */
public class GetAllHandler implements SocketHandler {
    @NonNull private final Optimizely optimizely;
    @NonNull private final EditorBridge editorModule;

    public GetAllHandler(@NonNull Optimizely optimizely, @NonNull EditorBridge editorModule) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
    }

    @Override
    public void handle(@NonNull Map<String, Object> message) {
        Map<String, Object> info = new HashMap<>();
        // The reply goes out under its own action, separate from the "getAll" that triggered it.
        info.put("action", "deviceInfo");
        info.put("projectId", optimizely.getProjectId());
        info.put("sdkVersion", SdkVersion.getUserAgent());
        info.put("device", DeviceUtils.getDevice());
        info.put("androidVersion", DeviceUtils.getAndroidVersion());
        info.put("bundleIdentifier", DeviceUtils.getBundleIdentifier(optimizely.getContext()));
        // The running mode is sent as its toString text.
        info.put("runningMode", Optimizely.getRunningMode().toString());
        editorModule.sendMap(info);
    }
}
