package com.optimizely.JSON;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.optimizely.core.ExperimentState;

import java.util.ArrayList;
import java.util.List;

/**
 * An experiment of the data file, with the variation this user was bucketed into and the
 * experiment's state on this device.
 */
public class OptimizelyExperiment {
    /** Data file status of an experiment that is running. */
    public static final String STATUS_RUNNING = "Running";

    @SerializedName("id")
    private String experimentId;
    @SerializedName("description")
    private String description;
    @SerializedName("status")
    private String status;
    @SerializedName("manual")
    private boolean manual;
    @SerializedName("audiences")
    private List<String> audiences;
    @SerializedName("variations")
    private List<OptimizelyVariation> variations;

    @Nullable
    private transient OptimizelyVariation activeVariation;
    @Nullable
    private transient String state;
    private transient int visitedCount;

    public String getExperimentId() {
        return experimentId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Whether the experiment runs according to the data file.
     */
    public boolean isActive() {
        return STATUS_RUNNING.equals(status);
    }

    public boolean isManual() {
        return manual;
    }

    @NonNull
    public List<String> getAudiences() {
        return audiences != null ? audiences : new ArrayList<String>();
    }

    @NonNull
    public List<OptimizelyVariation> getVariations() {
        return variations != null ? variations : new ArrayList<OptimizelyVariation>();
    }

    @Nullable
    public OptimizelyVariation getActiveVariation() {
        return activeVariation;
    }

    public void setActiveVariation(@Nullable OptimizelyVariation activeVariation) {
        this.activeVariation = activeVariation;
    }

    /**
     * One of the {@link ExperimentState} constants; deactivated until the experiment is bucketed.
     */
    @NonNull
    public String getState() {
        return state != null ? state : ExperimentState.STATE_DEACTIVATED;
    }

    public void setState(@Nullable String state) {
        this.state = state;
    }

    public int getVisitedCount() {
        return visitedCount;
    }

    public void setVisitedCount(int visitedCount) {
        this.visitedCount = visitedCount;
    }
}
