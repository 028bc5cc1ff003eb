package com.optimizely.JSON;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A goal of the data file: its type (an EventsManager.EventType name), the element ids or event
 * name it matches and the experiments it counts for.
 */
public class OptimizelyGoal {
    @SerializedName("id")
    private Long id;
    @SerializedName("type")
    private String type;
    @SerializedName("event")
    private String event;
    @SerializedName("element_ids")
    private List<String> elementIds;
    @SerializedName("experiment_ids")
    private List<String> experimentIds;

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }

    @NonNull
    public List<String> getElementIds() {
        if (elementIds == null) {
            elementIds = new ArrayList<>();
        }
        return elementIds;
    }

    public void setElementIds(List<String> elementIds) {
        this.elementIds = elementIds;
    }

    @NonNull
    public List<String> getExperimentIds() {
        return experimentIds != null ? experimentIds : new ArrayList<String>();
    }
}
