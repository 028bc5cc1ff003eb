/*
 * Turns a goal conversion into an event JSON that covers only the experiments the goal counts
 * toward. findAffectedExperiments keeps experiments that have an id, an active variation, a
 * visited count above zero and an affected link to this goal id. toJson passes that list to
 * EventJsonBuilder.fillGoalEvent, adds visitor attributes, and returns null when no experiment
 * qualifies or building the JSON fails. Subclasses override toJson to add or replace fields on the
 * object it returns.
 */
package com.optimizely.events.payload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;
import com.optimizely.integration.ExperimentState;
import com.optimizely.integration.IntegrationManager;
import com.optimizely.targeting.AttributesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event triggered by developer-implemented experiment goals. This class provides a base class
 * to build more complex event objects to represent more specialized Goals such as RevenueGoalEvent
 */
public class GoalEvent {
    @NonNull
    private final Optimizely optimizely;
    @Nullable
    private final String goalId;
    /**
     * Never null after construction, since the constructor replaces a null description with an
     * empty string, which then goes out as the event name.
     */
    @Nullable
    private final String description;
    @NonNull
    private final AttributesManager dispatcher;

    public GoalEvent(@NonNull Optimizely optimizely, @Nullable String goalId, @Nullable String description) {

        this.optimizely = optimizely;
        this.goalId = goalId;
        this.description = description != null ? description : "";
        // The attributes manager is fetched once here and reused for every serialization of this
        // event.
        this.dispatcher = optimizely.getAttributeManager(optimizely.getContext());
    }

    /**
     * @return a JSONObject representing this event for inclusion in an event payload. Base implementation can be
     *         overridden by derived classes to add data or change the structure of the event
     */
    @Nullable
    protected JSONObject toJson() {
        JSONObject object = null;
        List<OptimizelyExperiment> affectedExperiments = findAffectedExperiments();
        // No qualifying experiment means there is nothing to report, and the method returns null
        // instead of an empty event.
        if (!affectedExperiments.isEmpty()) {
            object = new JSONObject();
            try {
                EventJsonBuilder.fillGoalEvent(optimizely, goalId, description, affectedExperiments, object);
                dispatcher.addAttributesToEvent(object);
            } catch (JSONException e) {
                // A partly filled object is dropped, so callers get either a complete event or
                // null.
                object = null;
            }
        }

        return object;
    }

    @NonNull
    private List<OptimizelyExperiment> findAffectedExperiments() {
        List<OptimizelyExperiment> affected = new ArrayList<>();
        Map<String, OptimizelyExperiment> experiments = optimizely.getExperimentData().getExperiments();
        for (Map.Entry<String, OptimizelyExperiment> entry : experiments.entrySet()) {
            OptimizelyExperiment experiment = entry.getValue();
            if (experiment != null && experiment.getExperimentId() != null) {
                // Only experiments that have a variation and have been visited at least once get
                // credit for the goal.
                if (experiment.getActiveVariation() != null && experiment.getVisitedCount() > 0) {
                    if (optimizely.getExperimentData().isExperimentAffected(goalId, experiment.getExperimentId())) {
                        affected.add(experiment);
                    }
                }
            }
        }

        return affected;
    }

    @NonNull
    public List<ExperimentState> buildAffectedExperimentData() {
        List<OptimizelyExperiment> affectedExperiments = findAffectedExperiments();
        List<ExperimentState> affectedExperimentData = new ArrayList<>(affectedExperiments.size());
        for (OptimizelyExperiment experiment : affectedExperiments) {
            affectedExperimentData.add(IntegrationManager.createExperimentState(optimizely.getExperimentData(), experiment));
        }

        return affectedExperimentData;
    }

    @Nullable
    public String toJsonString() {
        JSONObject jsonObject = toJson();
        return jsonObject != null ? jsonObject.toString() : null;
    }

    /**
     * The output has the same size and order as the input and holds null for each event that has
     * no affected experiment.
     */
    public static ArrayList<String> toJsonStrings(List<GoalEvent> events) {
        ArrayList<String> eventsJson = new ArrayList<>(events.size());
        for (GoalEvent event : events) {
            eventsJson.add(event.toJsonString());
        }

        return eventsJson;
    }
}
