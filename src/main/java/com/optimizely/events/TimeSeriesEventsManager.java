/*
 * Stores time-series metrics by packing them as JSON into intents for the I/O service, and later
 * uploads whatever the event store reports as pending. flushPendingEvents reads the pending rows,
 * sendEvents sorts each stored JSON into plain meter names or named timer values, buildRequestBody
 * wraps them with device tags and the user id under "param1", and postEvents posts the body to the
 * events host. Rows are removed from the store only after a 2xx response; a different status is
 * just logged, and the rows stay for a later flush. JSON, parse and I/O exceptions are logged and
 * turned into a false return from flushPendingEvents.
 */
package com.optimizely.events;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.Gson;
import com.optimizely.OptlyIoService;
import com.optimizely.Optimizely;
import com.optimizely.SdkVersion;
import com.optimizely.core.DeviceUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores time series metrics and sends the pending ones to the Optimizely events endpoint.
 */
public class TimeSeriesEventsManager {
    private static final String LOG_TAG = "OptimizelyTimeSeriesEventsManager";

    private static final String HTTPS_SCHEME = "https://";
    private static final String EVENTS_HOST = "events.mobile.optimizely.com";
    private static final String PATH_SEPARATOR = "/";
    /**
     * One shared Gson that turns custom tags and visited experiment states into JSON strings,
     * which are then stored as string values inside the tags object.
     */
    @NonNull private static final Gson GSON = new Gson();

    @NonNull
    private final Optimizely optimizely;
    @NonNull
    private final EventStore dataStore;
    /**
     * Every batch is posted to the root path of the events host.
     */
    @NonNull
    private final String eventsUrl;

    @NonNull
    public EventStore getDataStore() {
        return dataStore;
    }

    public TimeSeriesEventsManager(@NonNull Optimizely optimizely, @NonNull EventStore dataStore) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;

        // General dispatch url.
        eventsUrl = HTTPS_SCHEME + EVENTS_HOST + PATH_SEPARATOR;
    }


    /**
     * Constructs an intent to save a time series event.
     *
     * @return an intent containing the metric
     */
    @Nullable
    public Intent createMetricIntent(@NonNull Metric metric) {
        // The stored object carries only "metric"; having no "timer" key is what later marks it as
        // a plain meter in sendEvents.
        JSONObject toStore = new JSONObject();
        Intent storeTsEventIntent;
        try {
            toStore.put("metric", metric.toString());
            storeTsEventIntent = OptlyIoService.getStoreTsEventIntent(optimizely.getContext(), toStore.toString());
        } catch (JSONException e) {
            optimizely.log(false,
                          getClass().getSimpleName(),
                          JSONException.class.getSimpleName(),
                          "Error building ts event json"
            );
            // Returns null when building the JSON fails, so callers must check before dispatching
            // the intent.
            storeTsEventIntent = null;
        }
        return storeTsEventIntent;
    }

    /**
     * Constructs an intent to save a time series event.
     *
     * @return an intent containing the metric
     */
    @Nullable
    public Intent createTimedMetricIntent(@NonNull Metric metric, long timerValue) {
        // Example: a WAIT_FOR_DATA_FILE metric with timerValue 1200 is stored as
        // {"metric":"WaitForDataFile","timer":1200} and later lands in the timers object.
        JSONObject toStore = new JSONObject();
        Intent storeTsEventIntent;
        try {
            toStore.put("metric", metric.toString());
            toStore.put("timer", timerValue);
            storeTsEventIntent = OptlyIoService.getStoreTsEventIntent(optimizely.getContext(), toStore.toString());
        } catch (JSONException e) {
            optimizely.log(false,
                          getClass().getSimpleName(),
                          JSONException.class.getSimpleName(),
                          "Error building ts event json"
            );
            storeTsEventIntent = null;
        }
        return storeTsEventIntent;
    }

    @NonNull
    private JSONObject buildDeviceInfo() {

        // A failing put stops the try block, so keys after it are left out and the partly filled
        // object is returned instead of an exception.
        Context context = optimizely.getContext();
        JSONObject toReturn = new JSONObject();

        try {
            toReturn.put("android_version", DeviceUtils.getAndroidVersion());
            toReturn.put("bundle_identifier", DeviceUtils.getBundleIdentifier(context));
            toReturn.put("code_revision", optimizely.getExperimentData().getCodeRevision());
            toReturn.put("custom_tags", GSON.toJson(optimizely.getExperimentData().getCustomTags()));
            toReturn.put("device", DeviceUtils.getDevice());
            toReturn.put("is_appstore", DeviceUtils.isAppStore(context));
            toReturn.put("project_id", optimizely.getProjectId());
            toReturn.put("sdk_version", SdkVersion.getUserAgent());
            toReturn.put("experiments", GSON.toJson(Optimizely.getVisitedExperimentStates()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Sends all pending events over the network. If no pending events exist, nothing is sent.
     *
     * @return true if there were no errors when dispatching pending events
     */
    public boolean flushPendingEvents() {
        boolean succeeded = true;
        // Each pair holds a store row id and the JSON string that one of the create intent methods
        // produced.
        List<Pair<Long, String>> pendingEvents = dataStore.getPendingTsEvents();
        try {
            // An empty store sends no request and counts as success.
            if (pendingEvents.size() > 0) {
                sendEvents(pendingEvents);
            }
        } catch (JSONException e) {
            optimizely.log(true, LOG_TAG, "Error converting to JSON");
            succeeded = false;
        } catch (ParseException e) {
            optimizely.log(true, LOG_TAG, "Error parsing server response; %1$s",
                    new Object[]{e.getLocalizedMessage()});
            succeeded = false;
        } catch (IOException e) {
            optimizely.log(true, LOG_TAG, "Error reading server response; %1$s",
                    new Object[]{e.getLocalizedMessage()});
            succeeded = false;
        }

        return succeeded;
    }

    /**
     * Groups all pending rows into one request: timed rows become entries of a JSON object and
     * plain rows become array elements.
     */
    private void sendEvents(@NonNull List<Pair<Long, String>> pendingEvents) throws JSONException, IOException {

        JSONArray metrics = new JSONArray();
        JSONObject timers = new JSONObject();
        List<Long> idsToDelete = new ArrayList<>();
        for (Pair<Long, String> eventToSend : pendingEvents) {
            String json = eventToSend.second;

            try {
                JSONObject metricJson = new JSONObject(json);

                if (metricJson.has("timer")) {
                    // Timers are keyed by metric label, so two pending timed rows for the same
                    // metric collapse into one entry and the later row's value wins; meters stay
                    // in an array, so duplicates are kept.
                    timers.put(metricJson.getString("metric"), metricJson.getLong("timer"));
                } else {
                    metrics.put(metricJson.getString("metric"));
                }
            } catch (JSONException e) {
                optimizely.log(false,
                              TimeSeriesEventsManager.class.getSimpleName(),
                              JSONArray.class.getSimpleName(),
                              "Error parsing json for ts event %s",
                              json
                );
            }

            // The id is added even when parsing failed, so a successful post also removes rows
            // that could not be read.
            idsToDelete.add(eventToSend.first);
        }

        String json = buildRequestBody(metrics, timers);

        postEvents(json, idsToDelete);
    }

    /**
     * Builds a JSON body to represent a group of events in a single network request.
     *
     * @param timers  JSONObject of logged timers.
     * @return String containing JSON in the expected format
     */
    public String buildRequestBody(@NonNull JSONArray metrics, @NonNull JSONObject timers) throws JSONException {
        // Example result:
        // {"param1":{"meters":["StartSuccess"],"timers":{"WaitForDataFile":1200},"tags":{...},"user":"<id>"}}.
        JSONObject toSend = new JSONObject();

        JSONObject param1 = new JSONObject();
        param1.put("meters", metrics);
        param1.put("timers", timers);
        param1.put("tags", buildDeviceInfo());
        // readOrCreateUserId may create and save a user id if none exists yet.
        param1.put("user", optimizely.readOrCreateUserId(optimizely.getContext()));
        toSend.put("param1", param1);

        return toSend.toString();
    }

    /**
     * The OkHttp call is synchronous, so this blocks the calling thread until the server answers
     * or an IOException propagates to flushPendingEvents.
     */
    void postEvents(String json, List<Long> idsToDelete) throws IOException {
        OkHttpClient httpClient = optimizely.getHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request httpPost =
                new Request.Builder().url(eventsUrl).post(body).build();

        // if there is an exception here, the events stay in the store
        Response response = httpClient.newCall(httpPost).execute();

        int status;

        if (response != null) {
            status = response.code();
            // Closing the response releases its connection back to the client; only the status
            // code is used.
            response.close();
        } else {
            status = 400; // a missing response counts as a failure
        }

        // Only a 2xx status deletes the sent rows. Otherwise they stay in the store and go out
        // again on the next flush together with newer rows.
        if (status >= 200 && status < 300) {
            dataStore.remove(idsToDelete);
        } else {
            optimizely.log(true,
                          LOG_TAG,
                          "Error sending log to server. Got status code %1$d",
                          status
            );
        }
    }

    /**
     * The label, not the constant name, is what gets stored and sent: createMetricIntent calls
     * toString, so LOCK_CONFLICT is recorded as "ExperimentLockConflict".
     */
    public enum Metric {
        START_FAILED("StartTimedOut"),
        NO_RUNNING_EXP("NoRunningExp"),
        START_SUCCESS("StartSuccess"),
        VISITOR_EVENT("VisitorEvent"),
        EXPERIMENT_ACTIVATED("ExperimentActivated"),
        WAIT_FOR_DATA_FILE("WaitForDataFile"),
        ERROR_OCCURRED("ErrorOccurred"),
        LOCK_CONFLICT("ExperimentLockConflict");

        @NonNull private final String label;

        Metric(@NonNull String value) {
            label = value;
        }

        @Override
        @NonNull
        public String toString() {
            return label;
        }
    }
}
