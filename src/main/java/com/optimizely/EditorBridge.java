package com.optimizely;

import android.app.Activity;
import android.app.PendingIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * What the SDK asks of its editor module: the link to the editor, the edit and preview modes and
 * the activity events they follow.
 */
public interface EditorBridge {
    void setViewModule(@Nullable ViewModule viewModule);

    void initialize(boolean showFloatingPreviewButton);

    void start();

    boolean sendMap(@NonNull Map<String, Object> command);

    boolean sendObjectImmediate(@NonNull JsonObject command);

    void socketBatchBegin();

    void socketBatchEnd();

    void setupEditMode();

    void tearDownEditMode();

    void setupPreviewMode();

    void sendScreenShotToEditor();

    void enableGesture(View view);

    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    Map<String, String> getPreviewSettings();

    void replayPreviewSettings();

    void launchPreviewActivity(@Nullable PendingIntent intent);
}
