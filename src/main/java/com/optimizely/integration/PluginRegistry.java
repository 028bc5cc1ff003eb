/*
 * Keeps plugins by integration name, a config for each integration name, and which plugins are
 * waiting or already started; every public method is synchronized on the registry. addPlugin
 * starts a plugin at once unless it is suppressed, and start() later starts every suppressed one.
 * Starting a plugin registers its integration listener and its activity lifecycle callbacks, at
 * most once per name. activate() then hands the stored configs, but only to plugins that have
 * started.
 */
package com.optimizely.integration;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The registered plugins by integration name, their configs, and which of them wait for the SDK
 * to start (suppressed).
 */
public class PluginRegistry {
    /**
     * Only used to tag the log line activate writes when a plugin rejects its config.
     */
    private static final String TAG = "OptimizelyPluginRegistry";

    @NonNull private final Optimizely optimizely;
    /**
     * Insertion order is kept, so activate visits plugins in the order their names were first
     * added; adding a plugin under an existing name replaces it but keeps its place.
     */
    @NonNull private final Map<String, OptimizelyPlugin> plugins = new LinkedHashMap<>();
    /**
     * Independent of plugins: a config can be stored before its plugin is added and is used once
     * both exist.
     */
    @NonNull private final Map<String, JSONObject> configs = new HashMap<>();
    @NonNull private final Set<String> suppressed = new HashSet<>();
    /**
     * Names are only ever added here, so startPlugin's registrations happen at most once per
     * integration name.
     */
    @NonNull private final Set<String> started = new HashSet<>();

    public PluginRegistry(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public synchronized void register(@NonNull OptimizelyPlugin plugin, boolean suppress) {
        addPlugin(plugin, suppress);
    }

    /**
     * Keeps the config a plugin gets when it is activated.
     */
    public synchronized void register(@NonNull String integrationName, @Nullable JSONObject config) {
        // A null config removes the stored one, so activate then skips that integration.
        if (config != null) {
            configs.put(integrationName, config);
        } else {
            configs.remove(integrationName);
        }
    }

    public synchronized void addPlugin(@NonNull OptimizelyPlugin plugin, boolean suppress) {
        String name = plugin.getIntegrationName();
        plugins.put(name, plugin);
        if (suppress) {
            suppressed.add(name);
        } else {
            // Dropping the name keeps a later start() from handling a plugin that is started right
            // here.
            suppressed.remove(name);
            startPlugin(name, plugin);
        }
    }

    /**
     * The plugin of a dimension name ("integration.key") or of an integration name.
     */
    @Nullable
    public synchronized OptimizelyPlugin getPlugin(@NonNull String name) {
        // Exact key first, then the integration part: "mixpanel.plan" is not a key, so it falls
        // back to "mixpanel"; a name without a dot is simply looked up twice.
        OptimizelyPlugin plugin = plugins.get(name);
        return plugin != null ? plugin : plugins.get(PluginConditionHelper.getIntegrationName(name));
    }

    /**
     * Starts the plugins that waited for the SDK.
     */
    public synchronized void start() {
        for (String name : new HashSet<>(suppressed)) {
            OptimizelyPlugin plugin = plugins.get(name);
            if (plugin != null) {
                startPlugin(name, plugin);
            }
        }
        // Names whose plugin is missing are dropped too; a plugin added as suppressed after this
        // waits for another start() call.
        suppressed.clear();
    }

    /**
     * Hands each started plugin its config.
     */
    public synchronized void activate() {
        for (Map.Entry<String, OptimizelyPlugin> entry : plugins.entrySet()) {
            JSONObject config = configs.get(entry.getKey());
            // A plugin that is still suppressed has not started, so calling activate before start
            // skips it; a false return from applyExperiment is only logged.
            if (config != null && started.contains(entry.getKey())
                    && !entry.getValue().applyExperiment(optimizely, config)) {
                optimizely.logVerbose(TAG, "Plugin %s did not apply its config", entry.getKey());
            }
        }
    }

    private void startPlugin(@NonNull String name, @NonNull OptimizelyPlugin plugin) {
        // Set.add returns false for a name already present, which makes a second start of the same
        // name a no-op.
        if (!started.add(name)) {
            return;
        }
        IntegrationListener listener = plugin.getListener();
        if (listener != null) {
            optimizely.getIntegrationManager().addListener(listener);
        }
        Application application = optimizely.getApplication();
        Application.ActivityLifecycleCallbacks callbacks = plugin.getLifecycleCallbacks();
        if (application != null && callbacks != null) {
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
