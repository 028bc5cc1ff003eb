/*
 * Gson model of the data file's top level: serialized names map the JSON keys to the fields, plain
 * getters expose the revision and the three flags, and the collection getters never return null.
 */
package com.optimizely.JSON;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file: the project's experiments, goals, audiences, segments and dimensions.
 * Audiences are keyed by id, each a map with "name" and "conditions".
 */
public class OptimizelyConfig {
    /**
     * Null when the data file has no revision key.
     */
    @SerializedName("revision")
    private String revision;
    /**
     * Flags missing from the JSON stay false.
     */
    @SerializedName("ip_anonymization")
    private boolean ipAnonymization;
    @SerializedName("reset_user_id")
    private boolean resetUserId;
    @SerializedName("sdk_disabled")
    private boolean sdkDisabled;
    @SerializedName("experiments")
    private List<OptimizelyExperiment> experiments;
    @SerializedName("goals")
    private List<OptimizelyGoal> goals;
    /**
     * Typed as Object values, so Gson fills each audience with its own map and list types instead
     * of a model class.
     */
    @SerializedName("audiences")
    private Map<String, Object> audiences;
    @SerializedName("segments")
    private List<OptimizelySegment> segments;
    @SerializedName("dimensions")
    private List<OptimizelyCustomDimension> dimensions;

    public String getRevision() {
        return revision;
    }

    public boolean isIpAnonymization() {
        return ipAnonymization;
    }

    public boolean isResetUserId() {
        return resetUserId;
    }

    public boolean isSdkDisabled() {
        return sdkDisabled;
    }

    @NonNull
    public List<OptimizelyExperiment> getExperiments() {
        // A missing key yields a new empty list on every call, so adding to it stores nothing; a
        // list that was present is returned itself. The other collection getters follow the same
        // rule.
        return experiments != null ? experiments : new ArrayList<OptimizelyExperiment>();
    }

    @NonNull
    public List<OptimizelyGoal> getGoals() {
        return goals != null ? goals : new ArrayList<OptimizelyGoal>();
    }

    @NonNull
    public Map<String, Object> getAudiences() {
        return audiences != null ? audiences : new HashMap<String, Object>();
    }

    @NonNull
    public List<OptimizelySegment> getSegments() {
        return segments != null ? segments : new ArrayList<OptimizelySegment>();
    }

    @NonNull
    public List<OptimizelyCustomDimension> getDimensions() {
        return dimensions != null ? dimensions : new ArrayList<OptimizelyCustomDimension>();
    }
}
