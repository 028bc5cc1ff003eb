/*
 * Serializes one experiment visit. EventJsonBuilder.fillVisitorEvent writes the common fields and
 * the experiment's variation, the attributes manager appends visitor attributes, and the string
 * form is returned. If building the JSON throws, the error is logged and null is returned.
 */
package com.optimizely.events.payload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;
import com.optimizely.targeting.AttributesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visitor event for an experiment, serialized to JSON together with the visitor's attributes.
 */
public class VisitorEvent {
    private final Optimizely optimizely;
    private final OptimizelyExperiment experiment;
    private final AttributesManager dispatcher;

    public VisitorEvent(@NonNull Optimizely optimizely, @NonNull OptimizelyExperiment experiment) {
        this.optimizely = optimizely;
        this.experiment = experiment;
        // The attributes manager is fetched once at construction and reused by each toJsonString
        // call.
        this.dispatcher = optimizely.getAttributeManager(optimizely.getContext());

    }

    @Nullable
    public String toJsonString() {
        JSONObject eventDict = new JSONObject();
        String json = null;
        try {
            EventJsonBuilder.fillVisitorEvent(optimizely, experiment, eventDict);
            dispatcher.addAttributesToEvent(eventDict);
            // The string is produced only after both fill steps succeed, so a failure at any point
            // leaves json null.
            json = eventDict.toString();
        } catch (JSONException e) {
            optimizely.log(false,
                    VisitorEvent.class.getSimpleName(),
                    JSONException.class.getSimpleName(),
                    "Error serializing visitor event to json");
        }
        return json;
    }
}
