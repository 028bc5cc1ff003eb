package com.optimizely.Preview;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.EditInfoActivity;
import com.optimizely.Optimizely;
import com.optimizely.OptimizelyEditorModule;
import com.optimizely.PreviewExpsActivity;
import com.optimizely.RunningMode;
import com.optimizely.ViewModule;
import com.optimizely.core.KeyValueStore;
import com.optimizely.core.KeyValueStoreFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the preview settings and run mode state.
 */
public class PreviewManager {

    private static final String TAG                   = "OptimizelyPreview";
    /**
     * The stored value is a JSON object mapping experiment id to variation id, both as strings.
     */
    public  static final String PREVIEW_SETTINGS_KEY  = "com.optimizely.PREVIEW_SETTINGS";

    @NonNull  private final Optimizely optimizely;
    @NonNull  private final OptimizelyEditorModule editorModule;
    @Nullable private ViewModule viewModule;
    @NonNull  private final KeyValueStore preferences;
    /**
     * When this is null, AppRestarter relaunches through the package's launch intent instead of an
     * alarm.
     */
    @Nullable private PendingIntent restartIntent;
    private final AppRestarter restarter;
    private final boolean showFloatingPreviewButton;

    public PreviewManager(
            @NonNull Optimizely optimizely,
            @NonNull OptimizelyEditorModule optimizelyEditorModule,
            @Nullable ViewModule viewModule,
            boolean showFloatingPreviewButton) {
        this.optimizely = optimizely;
        this.editorModule = optimizelyEditorModule;
        this.viewModule = viewModule;
        this.preferences = KeyValueStoreFactory.create(optimizely.getContext());
        this.restarter = new AppRestarter(optimizely, optimizelyEditorModule, TAG);
        this.showFloatingPreviewButton = showFloatingPreviewButton;
    }

    /**
     *  Sets the PendingIntent used for restarting application.
     */
    public void setRestartIntent(@Nullable PendingIntent pendingIntent) {
        this.restartIntent = pendingIntent;
    }

    /**
     * @return the pending intent used for restarting the application.
     */
    @Nullable
    public PendingIntent getRestartIntent() {
        return restartIntent;
    }

    /**
     * Starts preview mode by setting up SDK and restarting application.
     */
    public void startPreviewMode() {
        // Tear down edit mode
        if(Optimizely.getRunningMode() == RunningMode.EDIT) {
            // Must run before setRunningMode, because the check above relies on the running mode
            // still reading EDIT.
            editorModule.tearDownEditMode();
        }

        // Set state
        optimizely.setState(Optimizely.SdkState.RESTARTING);
        RunningMode previousMode = Optimizely.getRunningMode();
        optimizely.setRunningMode(RunningMode.PREVIEW);
        optimizely.getIntegrationManager().onRunningModeChange(previousMode, RunningMode.PREVIEW);

        // Restart app
        restarter.restartApp();
    }

    /**
     * Does nothing, with no restart, unless the SDK has started and is not already in edit mode.
     */
    public void startEditMode() {
        // Check if edit mode possible
        if (optimizely.isStarted() && !optimizely.isEditMode()) {
            // Set state
            optimizely.setState(Optimizely.SdkState.RESTARTING);
            RunningMode previousMode = Optimizely.getRunningMode();
            optimizely.setRunningMode(RunningMode.EDIT);
            optimizely.getIntegrationManager().onRunningModeChange(previousMode, RunningMode.EDIT);

            // Restart app
            restarter.restartApp();
        }
    }

    /**
     * Starts normal mode by clearing SDK and restarting application.
     */
    public void startNormalMode() {
        // The teardown happens before the mode changes, while the running mode still reports EDIT.
        if(Optimizely.getRunningMode() == RunningMode.EDIT) {
            editorModule.tearDownEditMode();
        }

        // Set state
        optimizely.setState(Optimizely.SdkState.RESTARTING);
        RunningMode previousMode = Optimizely.getRunningMode();
        optimizely.setRunningMode(RunningMode.NORMAL);
        optimizely.getIntegrationManager().onRunningModeChange(previousMode, RunningMode.NORMAL);

        // Restart app
        restarter.restartApp();
    }

    /**
     * Save given map of experiment ids and variation ids to the key-value store.
     * @param expIdToVarIdMap Map of experiment ids and variation ids to save.
     * @return true if save was successful.
     */
    public boolean savePreviewSettings(Map<String, String> expIdToVarIdMap) {
        // A fresh object replaces the saved settings wholesale rather than merging them. An empty
        // map saves "{}".
        JSONObject previewSettings = new JSONObject();
        for(Map.Entry<String, String> expIdToVarIdEntry: expIdToVarIdMap.entrySet()) {
            try {
                previewSettings.put(expIdToVarIdEntry.getKey(), expIdToVarIdEntry.getValue());
            } catch (JSONException e) {
                optimizely.logVerbose(PreviewExpsActivity.class.getSimpleName(),"Unable to preview exp: %s var: %s",
                        expIdToVarIdEntry.getKey(), expIdToVarIdEntry.getValue());
                // The store is left untouched on failure, so the previous settings survive.
                return false;
            }
        }
        preferences.putString(PREVIEW_SETTINGS_KEY, previewSettings.toString());
        return true;
    }

    /**
     * Clears the saved preview settings.
     * @return Always true.
     */
    public boolean clearPreviewSettings() {
        // Removing an absent key is harmless, hence the unconditional true.
        preferences.remove(PREVIEW_SETTINGS_KEY);
        return true;
    }

    /**
     * Display the modal that allows selection of variations in preview mode.
     */
    public void showPreviewExpsActivity() {
        // With no view module or no foreground activity, nothing is shown and nothing is reported.
        Activity currentActivity = null;
        if (viewModule != null) {
            currentActivity = viewModule.getForegroundActivity();
        }

        if (currentActivity != null) {
            Intent modal = new Intent(currentActivity, PreviewExpsActivity.class);
            currentActivity.startActivity(modal);
        }
    }

    /**
     * Opens EditInfoActivity from the foreground activity. It is silently skipped when none is
     * available.
     */
    public void showEditInfoActivity() {
        Activity currentActivity = null;
        if (viewModule != null) {
            currentActivity = viewModule.getForegroundActivity();
        }

        if (currentActivity != null) {
            Intent modal = new Intent(currentActivity, EditInfoActivity.class);
            currentActivity.startActivity(modal);
        }
    }

    /**
     * Loads the saved preview settings and returns them.
     * @return Saved preview settings.
     */
    @NonNull
    public Map<String, String> loadPreviewSettings() {
        // Load saved preview settings
        String previewSettingsJson = preferences.getString(PREVIEW_SETTINGS_KEY, "{}");
        // The "{}" default parses to an empty map when nothing has been saved.
        return parsePreviewSettings(previewSettingsJson);
    }

    @NonNull
    public Map<String, String> parsePreviewSettings(String previewSettingsJson) {
        // Parse preview settings into a map (for efficient variation lookups)
        // <String expId, String varId>
        Map<String, String> previewSettings;
        // Any JSONException, even one partway through the keys, yields an empty map rather than a
        // partial one.
        try {
            JSONObject settingsJson = new JSONObject(previewSettingsJson);

            // Iterate over keys and map each one to value
            Iterator<String> iterator = settingsJson.keys();
            // Sized to the key count, so filling it never resizes.
            previewSettings = new HashMap<>(settingsJson.length());
            while (iterator.hasNext()) {
                String key = iterator.next();
                previewSettings.put(key, settingsJson.getString(key));
            }
        } catch(JSONException e) {
            // Return an empty map
            previewSettings = new HashMap<>();
        }
        return previewSettings;
    }

    /**
     * @param experimentId Experiment id to get preview settings for.
     * @return The variation id for which the preview is set for the given experiment id.
     */
    @Nullable
    public String getPreviewVariation(String experimentId) {
        // The settings are read and parsed from the store on every call, so a save is seen at
        // once, at the cost of a full parse per lookup.
        Map<String, String> previewSettings = loadPreviewSettings();
        return previewSettings.get(experimentId);
    }

    public boolean isShowFloatingPreviewButton() {
        return showFloatingPreviewButton;
    }
}
