package com.optimizely.JSON;

import com.google.gson.annotations.SerializedName;

/**
 * One variation of an experiment in the data file. Its traffic is the share of users, in
 * hundredths of a percent (0 to 10000), bucketed into it.
 */
public class OptimizelyVariation {
    @SerializedName("id")
    private String variationId;
    @SerializedName("description")
    private String description;
    @SerializedName("traffic")
    private int traffic;

    public String getVariationId() {
        return variationId;
    }

    public String getDescription() {
        return description;
    }

    public int getTraffic() {
        return traffic;
    }
}
