package com.optimizely.JSON;

import com.google.gson.annotations.SerializedName;

/**
 * A view a plugin reports for a screen, by its Optimizely id.
 */
public class OptimizelyView {
    @SerializedName("optimizely_id")
    private String optimizelyId;

    public String getOptimizelyId() {
        return optimizelyId;
    }
}
