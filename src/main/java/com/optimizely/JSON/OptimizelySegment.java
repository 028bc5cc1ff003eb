package com.optimizely.JSON;

import com.google.gson.annotations.SerializedName;

/**
 * A segment of the data file; its value on this device comes from the SegmentsManager.
 */
public class OptimizelySegment {
    @SerializedName("id")
    private String segmentId;
    @SerializedName("api_name")
    private String apiName;

    public String getSegmentId() {
        return segmentId;
    }

    public String getApiName() {
        return apiName;
    }
}
