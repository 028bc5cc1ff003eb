package com.optimizely.Preview;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.OptimizelyEditorModule;

/**
 * Opens preview or edit mode when an activity is launched with the extra asking for it.
 */
public class PreviewIntentHandler {
    public static final String EXTRA_MODE = "com.optimizely.MODE";
    public static final String MODE_PREVIEW = "preview";
    public static final String MODE_EDIT = "edit";

    private PreviewIntentHandler() {
    }

    public static void handleIntent(@Nullable Intent intent, @NonNull Optimizely optimizely,
                                    @NonNull OptimizelyEditorModule editorModule) {
        PreviewManager previewManager = editorModule.getPreviewManager();
        if (intent == null || previewManager == null) {
            return;
        }
        String mode = intent.getStringExtra(EXTRA_MODE);
        // The extra is used once, so coming back to the activity doesn't reopen the mode.
        intent.removeExtra(EXTRA_MODE);
        if (MODE_PREVIEW.equals(mode)) {
            previewManager.showPreviewExpsActivity();
        } else if (MODE_EDIT.equals(mode) && optimizely.isStarted()) {
            previewManager.startEditMode();
        }
    }
}
