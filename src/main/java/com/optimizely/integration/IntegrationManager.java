/*
 * Passes SDK lifecycle, error, running-mode, tracking and edit-mode events to the registered
 * IntegrationListener objects, and builds the ExperimentState snapshots those events carry.
 * Listeners are held in a copy-on-write list. A listener may therefore add or remove listeners
 * during a notification, and the loop already running still walks the list as it was when the loop
 * began. Each notify method calls every listener in the order it was added, on the caller's
 * thread.
 */
package com.optimizely.integration;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Optimizely;
import com.optimizely.RunningMode;
import com.optimizely.core.ConnectionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered integration listeners about the SDK's life and the experiments.
 */
public class IntegrationManager {
    private static final String TAG = "OptimizelyIntegrations";
    /**
     * Every listener receives this as the message name when edit mode starts.
     */
    private static final String EDIT_MODE_MESSAGE = "editModeStarted";

    @NonNull private final Optimizely optimizely;
    @NonNull private final List<IntegrationListener> listeners = new CopyOnWriteArrayList<>();

    public IntegrationManager(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /**
     * The state of an experiment as integrations see it. An experiment that does not run for
     * this user is disabled.
     */
    @NonNull
    public static ExperimentState createExperimentState(@NonNull ConnectionManager data, @NonNull OptimizelyExperiment experiment) {
        ExperimentState state = new ExperimentState();
        state.experimentId = experiment.getExperimentId();
        // The experiment's description serves as its name, and the variation's description does
        // the same below.
        state.experimentName = experiment.getDescription();
        OptimizelyVariation variation = experiment.getActiveVariation();
        // Without an active variation, variationId and variationName stay null.
        if (variation != null) {
            state.variationId = variation.getVariationId();
            state.variationName = variation.getDescription();
        }
        // Any visit count above zero marks the experiment as visited, so 0 gives false and 3 gives
        // true.
        state.visited = experiment.getVisitedCount() > 0;
        // A running experiment reports its own state; one that is not running reports
        // STATE_DISABLED, whatever its own state is.
        state.state = data.isRunning(experiment) ? experiment.getState() : ExperimentState.STATE_DISABLED;
        return state;
    }

    public void addListener(@NonNull IntegrationListener listener) {
        // A listener that is already present is ignored, so adding it twice still gives one call
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull IntegrationListener listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }

    public void notifyStart() {
        for (IntegrationListener listener : listeners) {
            listener.onOptimizelyStarted();
        }
    }

    public void notifyStop() {
        for (IntegrationListener listener : listeners) {
            listener.onOptimizelyStopped();
        }
    }

    public void notifyError(@NonNull String message) {
        for (IntegrationListener listener : listeners) {
            listener.onError(message);
        }
    }

    public void notifyExperimentStateChanged(@NonNull ExperimentState state) {
        for (IntegrationListener listener : listeners) {
            listener.onExperimentStateChanged(state);
        }
    }

    /**
     * An event was tracked; the listeners get its description and the experiments it counts for.
     */
    public void trackEvent(@NonNull String description, @NonNull List<ExperimentState> affected) {
        // The log line is written once per event, before any listener runs, even when no listeners
        // are registered.
        optimizely.logVerbose(TAG, "Tracked %s for %d experiments", description, affected.size());
        for (IntegrationListener listener : listeners) {
            listener.onExperimentsAffected(description, affected);
        }
    }

    public void onRunningModeChange(@NonNull RunningMode current, @NonNull RunningMode next) {
        for (IntegrationListener listener : listeners) {
            listener.onRunningModeChanged(current, next);
        }
    }

    public void startEditMode() {
        for (IntegrationListener listener : listeners) {
            // Each listener hears of the start before it gets the edit-mode message, and each one
            // receives its own new, empty Bundle.
            listener.onIntegrationStart();
            listener.onMessage(TAG, EDIT_MODE_MESSAGE, new Bundle());
        }
    }
}
