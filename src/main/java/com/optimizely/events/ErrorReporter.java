package com.optimizely.events;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.optimizely.Optimizely;
import com.optimizely.OptlyIoService;
import com.optimizely.SdkVersion;
import com.optimizely.core.DeviceUtils;

import okhttp3.MediaType;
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
 * Queues SDK error reports in the event store and sends them in one batch when logs are flushed.
 */
public class ErrorReporter {
    private static final String TAG = "OptimizelyErrorReporter";
    private static final String LOGS_URL = "https://events.mobile.optimizely.com/log";

    @NonNull private final Optimizely optimizely;
    @NonNull private final EventStore dataStore;

    public ErrorReporter(@NonNull Optimizely optimizely, @NonNull EventStore dataStore) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;
    }

    /**
     * An intent that stores the report through OptlyIoService, or null if it can't be built.
     */
    @Nullable
    public Intent createErrorIntent(@NonNull String exceptionClass, @NonNull String message, boolean wasFatal) {
        try {
            JSONObject log = new JSONObject();
            log.put("exception_class", exceptionClass);
            log.put("message", message);
            log.put("fatal", wasFatal);
            log.put("time", System.currentTimeMillis() / 1000L);
            log.put("project_id", optimizely.getProjectId());
            log.put("sdk_version", SdkVersion.getUserAgent());
            log.put("device", DeviceUtils.getDevice());
            log.put("android_version", DeviceUtils.getAndroidVersion());
            return OptlyIoService.getStoreLogIntent(optimizely.getContext(), log.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends the stored logs; they are deleted only when the server took them.
     */
    public boolean flushLogs() {
        List<Pair<Long, String>> logs = dataStore.getPendingLogs();
        if (logs.isEmpty()) {
            return true;
        }
        JSONArray batch = new JSONArray();
        List<Long> ids = new ArrayList<>();
        for (Pair<Long, String> log : logs) {
            try {
                batch.put(new JSONObject(log.second));
            } catch (JSONException e) {
                optimizely.logVerbose(TAG, "Dropping unreadable log %d", log.first);
            }
            ids.add(log.first);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), batch.toString());
        Request request = new Request.Builder().url(LOGS_URL).post(body).build();
        try {
            Response response = optimizely.getHttpClient().newCall(request).execute();
            int status = response.code();
            response.close();
            if (status >= 200 && status < 300) {
                dataStore.deleteLogs(ids);
                return true;
            }
            optimizely.logVerbose(TAG, "Error sending logs to server. Got status code %d", status);
        } catch (IOException e) {
            optimizely.logVerbose(TAG, "Error sending logs: %s", e.getLocalizedMessage());
        }
        return false;
    }
}
