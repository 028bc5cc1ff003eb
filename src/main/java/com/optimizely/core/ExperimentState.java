package com.optimizely.core;

/**
 * Constants declaring different states an experiment can be in.
 */
public class ExperimentState {
    // Experiment is running and has been viewed
    public static final String STATE_RUNNING_AND_VIEWED = "ExperimentStateRunningAndViewed";
    // Experiment is running
    public static final String STATE_RUNNING = "ExperimentStateRunning";
    // Experiment is pending
    public static final String STATE_PENDING = "ExperimentStatePending";
    // Experiment has been deactivated
    public static final String STATE_DEACTIVATED = "ExperimentStateDeactivated";
}
