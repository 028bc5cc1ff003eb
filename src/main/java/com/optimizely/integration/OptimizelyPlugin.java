/*
 * Contract a loadable integration fulfils: it reports several lists of keys, applies experiment
 * messages, handles tracked events, resolves values, and may supply views, a touch listener,
 * lifecycle callbacks and a listener before being stopped.
 */
package com.optimizely.integration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.optimizely.JSON.OptimizelyView;
import com.optimizely.Optimizely;

import java.util.List;

import org.json.JSONObject;

public interface OptimizelyPlugin {
    /**
     * Most results are nullable, so a caller must check each one.
     */
    @Nullable List<String> getAvailableKeys(Context context);

    boolean applyExperiment(Optimizely optimizelyClient, JSONObject message);

    @Nullable List<String> getExperimentKeys();

    @Nullable List<String> getActiveKeys();

    @Nullable List<String> getPendingKeys();

    @Nullable List<String> getBlockedKeys();

    boolean handleTrackEvent(@NonNull String eventName, @NonNull JSONObject json);

    @Nullable String getPluginValue(String key);

    /**
     * The result is typed Object rather than T, so a caller must cast it.
     */
    @Nullable <T> Object resolveValue(Class<T> type, String key, @Nullable T currentValue);

    @Nullable List<OptimizelyView> getViewsForScreen(@NonNull Activity activity, @NonNull String edit);

    @Nullable View.OnTouchListener getTouchListener();

    @Nullable Application.ActivityLifecycleCallbacks getLifecycleCallbacks();

    @Nullable IntegrationListener getListener();

    /**
     * The only result declared non-null, so it needs no null check.
     */
    @NonNull String getIntegrationName();

    void stop();
}
