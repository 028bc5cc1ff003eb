package com.optimizely.JSON;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * One variation of an experiment in the data file. Its traffic is the share of users, in
 * hundredths of a percent (0 to 10000), bucketed into it. It sets live variables by key and
 * picks the branch of code blocks by name.
 */
public class OptimizelyVariation {
    @SerializedName("id")
    private String variationId;
    @SerializedName("description")
    private String description;
    @SerializedName("traffic")
    private int traffic;
    @SerializedName("variables")
    private Map<String, Object> variables;
    @SerializedName("code_blocks")
    private Map<String, String> codeBlocks;

    public String getVariationId() {
        return variationId;
    }

    public String getDescription() {
        return description;
    }

    public int getTraffic() {
        return traffic;
    }

    @NonNull
    public Map<String, Object> getVariables() {
        return variables != null ? variables : new HashMap<String, Object>();
    }

    @NonNull
    public Map<String, String> getCodeBlocks() {
        return codeBlocks != null ? codeBlocks : new HashMap<String, String>();
    }
}
