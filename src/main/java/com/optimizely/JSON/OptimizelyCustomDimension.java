package com.optimizely.JSON;

import com.google.gson.annotations.SerializedName;

/**
 * A custom dimension of the data file; the app sets its value as an attribute.
 */
public class OptimizelyCustomDimension {
    @SerializedName("id")
    private String id;
    @SerializedName("key")
    private String key;
    @SerializedName("segment_id")
    private String segmentId;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getSegmentId() {
        return segmentId;
    }
}
