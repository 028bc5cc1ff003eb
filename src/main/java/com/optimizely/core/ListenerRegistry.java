package com.optimizely.core;

import android.support.annotation.NonNull;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The modules that are told when a data file was loaded. A view module maps the goals onto
 * its views.
 */
public class ListenerRegistry {
    @NonNull private final Optimizely optimizely;
    @NonNull private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public ListenerRegistry(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public void register(@NonNull Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Hands the loaded goals to the view modules, which fill goalIdsToExperimentIds. Returns
     * false when no view module is registered.
     */
    public boolean notifyGoalsLoaded(@NonNull List<OptimizelyGoal> goals, @NonNull Map<String, OptimizelyExperiment> experiments,
                                     @NonNull Map<String, Set<String>> goalIdsToExperimentIds) {
        boolean handled = false;
        for (Object listener : listeners) {
            if (listener instanceof ViewModule) {
                ((ViewModule) listener).loadGoals(goals, experiments, goalIdsToExperimentIds);
                handled = true;
            }
        }
        if (handled) {
            optimizely.logVerbose(ListenerRegistry.class.getSimpleName(), "Loaded %d goals into the view module", goals.size());
        }
        return handled;
    }
}
