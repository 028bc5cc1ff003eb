/*
 * Decides whether the visitor meets a plugin audience condition. It finds the plugin registered
 * under the condition's full dimension name, runs that plugin's handleTrackEvent with the base
 * dimension name on a shared background executor, and waits briefly for its answer. A missing
 * plugin, a JSON error, interruption, failure or timeout all give false.
 */
package com.optimizely.targeting;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.optimizely.Optimizely;
import com.optimizely.utils.ExecutorProvider;
import com.optimizely.integration.OptimizelyPlugin;
import com.optimizely.integration.PluginConditionHelper;
import com.optimizely.utils.ExceptionFormatter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class evaluates a plugin condition to determine if a user is part of
 * a certain audience.
 */
public class ThirdPartyPluginEvaluator implements ConditionEvaluator<JSONObject> {
    private static final String TAG = ThirdPartyPluginEvaluator.class.getSimpleName();
    /**
     * Milliseconds evaluate will block the calling thread while waiting for the plugin's answer.
     */
    public static final int TIMEOUT_MS = 10;
    private Optimizely optimizely;

    public ThirdPartyPluginEvaluator(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @TargetApi(11)
    @Override
    public boolean evaluate(final JSONObject audienceConditionJson) {
        try {
            // The full name selects the plugin from the registry, while only the base name is
            // handed to the plugin itself.
            final String fullDimName = PluginConditionHelper.getFullDimensionName(audienceConditionJson);
            final String baseDimName = PluginConditionHelper.getBaseDimensionName(audienceConditionJson);
            final OptimizelyPlugin plugin = optimizely.getPluginRegistry().getPlugin(fullDimName);
            if (plugin == null) {
                return false;
            } else {
                AsyncTask<Void, Void, Boolean> audienceValueCheck = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return plugin.handleTrackEvent(baseDimName, audienceConditionJson);
                    }
                };

                // Running on the shared executor, not the default serial one, is why API level 11
                // is required.
                audienceValueCheck.executeOnExecutor(ExecutorProvider.getExecutor());

                try {
                    // Blocks for up to 10 ms; a slower plugin raises TimeoutException, so the
                    // condition is treated as not matching.
                    return audienceValueCheck.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    optimizely.log(false, TAG, PluginConditionHelper.getFullDimensionName(audienceConditionJson), ExceptionFormatter.format(e), new Object[]{});
                }
            }

        } catch (JSONException e) {
            optimizely.log(false, TAG, "Failure processing third party plugin, missing name", new Object[]{e});
        }
        // Reached after any caught exception, so every failure counts as no match.
        return false;
    }
}
