/*
 * Declares the callbacks an integration receives for its start, running-mode and experiment-state
 * changes, errors, messages, affected experiments and SDK start and stop; implementors must supply
 * every method.
 */
package com.optimizely.integration;

import android.os.Bundle;

import com.optimizely.RunningMode;

import java.util.List;

public interface IntegrationListener {

    void onIntegrationStart();

    void onRunningModeChanged(RunningMode first, RunningMode next);

    void onExperimentStateChanged(ExperimentState state);

    void onError(String message);

    void onMessage(String level, String message, Bundle addition);

    void onExperimentsAffected(String key, List<ExperimentState> state);

    void onOptimizelyStarted();

    void onOptimizelyStopped();
}
