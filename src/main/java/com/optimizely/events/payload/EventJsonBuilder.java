/*
 * Fills a caller-supplied JSONObject with the short-keyed fields of a visitor or goal event.
 * fillCommonFields first writes user, project, device, time, anonymization and source fields, then
 * the event-specific method adds the event name, a "g[]" id and one "x" plus experiment id key per
 * experiment that holds its active variation id. Any JSONException propagates to the caller.
 */
package com.optimizely.events.payload;

import com.optimizely.JSON.OptimizelyConfig;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Optimizely;
import com.optimizely.SdkVersion;
import com.optimizely.core.ConnectionManager;
import com.optimizely.core.DeviceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that fills JSON objects representing Events that can be sent to the Optimizely mobile
 * service.
 */
class EventJsonBuilder {

    static void fillVisitorEvent(Optimizely optimizely, OptimizelyExperiment experiment, JSONObject jsonObject) throws JSONException {

        fillCommonFields(optimizely, jsonObject);

        jsonObject.put("n", "visitor-event");
        jsonObject.put("g[]", experiment.getExperimentId());
        String experimentKey = "x" + experiment.getExperimentId();
        OptimizelyVariation activeVariation = experiment.getActiveVariation();
        // Example: experiment id "123" with variation "456" gives "x123":"456"; with no active
        // variation or variation id the value is the literal string "null".
        jsonObject.put(experimentKey, activeVariation != null && activeVariation.getVariationId() != null ?
                activeVariation.getVariationId() :
                "null");
    }

    static void fillGoalEvent(Optimizely optimizely, String goalId, String description, List<OptimizelyExperiment> affectedExperiments, JSONObject jsonObject) throws JSONException {
        fillCommonFields(optimizely, jsonObject);
        jsonObject.put("n", description);
        jsonObject.put("g[]", goalId);

        // Each affected experiment adds its own key, so one goal event can report several
        // experiment and variation pairs.
        for (OptimizelyExperiment experiment : affectedExperiments) {
            String experimentKey = "x" + experiment.getExperimentId();
            OptimizelyVariation activeVariation = experiment.getActiveVariation();
            jsonObject.put(experimentKey, activeVariation != null && activeVariation.getVariationId() != null ?
                    activeVariation.getVariationId() :
                    "null");
        }
    }

    private static void fillCommonFields(Optimizely optimizely, JSONObject jsonObject) throws JSONException {
        boolean hasConfig = false;
        ConnectionManager data = optimizely.getExperimentData();
        OptimizelyConfig config = data.getConfig();
        if (config != null) {
            hasConfig = true;
        }

        // The stored user id is sent with an "oeu-" prefix.
        jsonObject.put("u", "oeu-" + optimizely.readOrCreateUserId(optimizely.getContext()));
        // "p" is written only when readPpid returns a value; otherwise the key is left out
        // entirely.
        if (optimizely.readPpid(optimizely.getContext()) != null) {
            jsonObject.put("p", optimizely.readPpid(optimizely.getContext()));
        }
        jsonObject.put("a", optimizely.getProjectId());
        jsonObject.put("d", optimizely.getExperimentData().getDeviceId());
        // Whole seconds as a string: 1700000000123 ms becomes "1700000000".
        jsonObject.put("time", Long.toString(System.currentTimeMillis() / 1000));
        // The && stops before config is used when it is null, so events built without a config
        // always send false for "y".
        jsonObject.put("y", hasConfig && config.isIpAnonymization());
        jsonObject.put("src", String.format("%s:%s", DeviceUtils.getPlatform(), SdkVersion.getUserAgent()));
    }
}
