package com.optimizely.integration;

import android.support.annotation.Nullable;

/**
 * What an integration is told about one experiment: the variation this user got, whether the
 * user has seen the experiment and its state.
 */
public class ExperimentState {
    /** State of an experiment that does not run for this user. */
    public static final String STATE_DISABLED = "optimizelyExperimentDataStateDisabled";

    @Nullable public String experimentId;
    @Nullable public String experimentName;
    @Nullable public String variationId;
    @Nullable public String variationName;
    public boolean visited;
    @Nullable public String state;
}
