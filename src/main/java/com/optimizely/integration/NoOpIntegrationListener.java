/*
 * Implements every listener callback with an empty body, so it can stand where a listener is
 * required but nothing should happen, or be extended to override just the callbacks of interest.
 */
package com.optimizely.integration;

import android.os.Bundle;

import com.optimizely.RunningMode;

import java.util.List;

public class NoOpIntegrationListener implements IntegrationListener {

    @Override
    public void onIntegrationStart() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onExperimentStateChanged(ExperimentState experimentState) {

    }

    @Override
    public void onOptimizelyStarted() {

    }

    @Override
    public void onOptimizelyStopped() {

    }

    @Override
    public void onExperimentsAffected(String description, List<ExperimentState> affectedExperiments) {

    }

    /**
     * Parameter names differ from the interface's, which Java allows because overriding matches on
     * parameter types only.
     */
    @Override
    public void onMessage(String source, String messageType, Bundle payload) {

    }

    @Override
    public void onRunningModeChanged(RunningMode currentRunningMode, RunningMode nextRunningMode) {
    }
}
