package com.optimizely.targeting;

import android.support.annotation.NonNull;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import java.util.List;
import java.util.Map;

/**
 * Evaluate whether or not the client belongs in a specific Optimizely audience.
 */
public class AudienceEvaluator {

    /** The Optimizely instance to evaluate audiences for. **/
    @NonNull
    private Optimizely optimizely;

    /** Factory for the condition evaluators used in audience evaluation. **/
    @NonNull
    private DataStore dimensionsEvaluatorFactory;

    public AudienceEvaluator(@NonNull Optimizely optimizely, @NonNull DataStore factory) {
        this.optimizely = optimizely;
        this.dimensionsEvaluatorFactory = factory;
    }

    public DataStore getDimensionsEvaluatorFactory() {
        return dimensionsEvaluatorFactory;
    }

    /**
     * Determines whether or not the current visitor matches any of the audiences of the given experiment.
     *
     * @param experiment An experiment.
     * @return Boolean whether or not the current visitor matches any of the experiment's audiences.
     */
    public boolean matchesAudiences(@NonNull OptimizelyExperiment experiment) {
        Map<String, Object> audiences = (Map) optimizely.getExperimentData().getAudiences();
        List<String> audienceIds = experiment.getAudiences();

        // Audiences combine with OR: the first matching audience ends the search, and an
        // experiment with no audience IDs returns false.
        for(String audienceId : audienceIds) {
            if (matchesAudience(audienceId, audiences)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether or not an audience with the given id matches the conditions in the audiences map.
     *
     * @param audienceId An ID of a targeting audience.
     * @param audiences Map of audiences to search for audienceId
     * @return Boolean whether or not the current visitor matches the conditions of the audience.
     */
    public boolean matchesAudience(@NonNull String audienceId, Map<String, Object> audiences) {
        // An unknown audience ID is logged and counts as no match. Otherwise its conditions go to
        // the evaluator the factory supplies.
        Map<String, Object> conditions = (Map<String, Object>) audiences.get(audienceId);
        if (conditions == null) {
            optimizely.log(true, "AUDIENCES", "Audience with ID %s was not found", new Object[]{audienceId});
            return false;
        } else {
            return dimensionsEvaluatorFactory.getConditionsEvaluator().evaluate(conditions);
        }
    }
}
