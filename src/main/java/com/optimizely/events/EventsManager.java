package com.optimizely.events;

import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.Optimizely;
import com.optimizely.OptlyIoService;
import com.optimizely.RunningMode;
import com.optimizely.events.payload.GoalEvent;
import com.optimizely.events.payload.RevenueGoalEvent;
import com.optimizely.events.payload.VisitorEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds goal and visitor events as intents for OptlyIoService, times sessions across pause and
 * resume, and uploads stored events with one GET request per event.
 */
public class EventsManager {
    private static final String SCHEME = "https";

    private static final String HOST = "log.optimizely.com";

    private static final String EVENT_PATH = "event";

    private static final String TAG = "OptimizelyEventsManager";

    public enum EventType {
        CUSTOM_EVENT("CUSTOM_EVENT"),
        MOBILE_TAP("MOBILE_TAP"),
        MOBILE_VIEW("MOBILE_VIEW"),
        REVENUE("REVENUE"),
        MOBILE_SESSION("MOBILE_SESSION");

        private final String value;

        EventType(@NonNull String val) {
            value = val;
        }

        @Override
        public @NonNull String toString() {
            return value;
        }
    }

    /**
     * Handler to process events dispatching.
     */
    @NonNull
    private final HandlerThread dispatchThread;
    @NonNull
    private final Handler handler;

    /**
     * Event store
     */
    @NonNull
    private final EventStore dataStore;

    /**
     * Optimizely instance
     */
    @NonNull
    private final Optimizely optimizely;

    /**
     * The stopwatch used for tracking session duration
     */
    @NonNull
    private SessionStopwatch stopwatch;

    /**
     * The runnable that will be triggered at the sessionTimeout after we start listening for other
     * events
     */
    @Nullable
    private Runnable sessionEndRunnable;

    /**
     * Milliseconds on the elapsedRealtime clock. It is both the pause gap that starts a new
     * session and the delay before the session-end runnable runs.
     */
    long sessionTimeout = 30 * 1000; // 30 seconds

    public EventsManager(@NonNull Optimizely opt, @NonNull EventStore store) {
        dispatchThread = new HandlerThread("Events Dispatch");
        optimizely = opt;
        dataStore = store;

        // The thread must be started before getLooper(), which waits for its looper. Only then do
        // handler posts run on this thread.
        dispatchThread.start();
        handler = new Handler(dispatchThread.getLooper());

        stopwatch = new SessionStopwatch(opt);

    }

    /**
     * @param elementIdOrEvent - if the goal type is {@link EventType#MOBILE_TAP} or
     *                         {@link EventType#MOBILE_VIEW}, this is the element id. If the goal type is
     *                         {@link EventType#CUSTOM_EVENT} it's the event. Otherwise pass in null.
     * @param type             - Event type
     */
    @Nullable
    public OptimizelyGoal findGoal(@Nullable String elementIdOrEvent, @NonNull EventType type) {
        OptimizelyGoal goal;
        List<OptimizelyGoal> goals = optimizely.getExperimentData().getGoals();
        if (!goals.isEmpty()) {

            String goalType = type.toString();

            // The first goal that matches the type and id decides the result. If none of its
            // experiments is active, the method returns null without checking later goals.
            for (OptimizelyGoal aGoal : goals) {

                boolean foundGoal = false;

                if (goalType.equals(aGoal.getType())) {
                    // MOBILE_SESSION and REVENUE pass a null element id. Every other one should
                    // have an element id or event name
                    if (elementIdOrEvent == null || !aGoal.getElementIds().isEmpty()) {
                        // With a non-null id, goals without element ids are skipped, so get(0)
                        // below always has an element to read.
                        switch (type) {
                            case MOBILE_SESSION:
                            case REVENUE:
                                foundGoal = true;
                                break;
                            case MOBILE_TAP:
                                foundGoal = aGoal.getElementIds().contains(elementIdOrEvent);
                                break;
                            case MOBILE_VIEW:
                                foundGoal = aGoal.getElementIds().contains(elementIdOrEvent);
                                break;
                            case CUSTOM_EVENT:
                                // Custom events compare only the first element id. TAP and VIEW
                                // accept any listed id.
                                foundGoal = aGoal.getElementIds().get(0).equals(elementIdOrEvent);
                                break;
                            default:
                                optimizely.log(
                                        true,
                                        TAG,
                                        "Tried to retrieve goals data for invalid type %s",
                                        new Object[] { goalType });
                        }
                    }
                }

                if (foundGoal) {
                    // before we accept it as a valid goal we need to make sure it's
                    // associated with at least one active experiment
                    goal = isGoalActive(aGoal, elementIdOrEvent) ? aGoal : null;
                    return goal;
                }
            }
        }

        return null;
    }

    /**
     * Looks for the goal's experiments in the global experiment data, and returns true if at least
     * one is active. This prevents firing events for goals that aren't attached to any active
     * experiments.
     */
    private boolean isGoalActive(OptimizelyGoal goal, String elementIdOrEventName) {
        // Experiment ids missing from the map are logged and skipped. A goal with no experiment
        // ids counts as inactive.
        Map<String, OptimizelyExperiment> experimentsById = optimizely.getExperimentData().getExperimentsById();

        List<String> experimentIds = goal.getExperimentIds();
        for (String experimentId : experimentIds) {
            final OptimizelyExperiment experiment = experimentsById.get(experimentId);

            if (experiment != null) {
                if (experiment.isActive()) {
                    return true;
                }
            } else {
                optimizely.log(
                        true,
                        TAG,
                        "Received goal with non-existent experiment id %1$s",
                        new Object[] { experimentId });
                continue;
            }

            optimizely.logVerbose(
                    TAG,
                    "Got %1$s goal for elementIdOrEvent %2$s and experiment %3$s but the experiment is not active.",
                    goal.getType(),
                    elementIdOrEventName,
                    experiment.getExperimentId());
        }

        return false;
    }

    @Nullable
    public Intent createTouchEventIntent(OptimizelyGoal goal) {
        // Edit mode never produces touch events.
        if (Optimizely.getRunningMode() == RunningMode.EDIT
                || goal == null
                || goal.getId() == null) {
            return null;
        }

        GoalEvent touchEvent = new GoalEvent(optimizely,
                Long.toString(goal.getId()),
                goal.getEvent());

        optimizely.logMessage(
                TAG,
                "Touch event conversion with description: %1$s",
                new Object[] { goal.getEvent() });

        // If we get a goal, we can send the event immediately.
        String desc = String.format("Touch Event: %s", goal.getEvent());
        // The integration manager sees the event now, but storing it depends on the caller
        // starting the returned intent.
        optimizely.getIntegrationManager().trackEvent(desc, touchEvent.buildAffectedExperimentData());

        // Now we queue up the event to be processed
        return OptlyIoService.getStoreEventIntent(optimizely.getContext(),
                                                  touchEvent.toJsonString());
    }

    @Nullable
    public Intent createViewEventIntent(@NonNull String pageName) {
        if (Optimizely.getRunningMode() == RunningMode.EDIT) {
            return null;
        }

        // Null also covers a matching goal whose experiments are all inactive.
        OptimizelyGoal goal = findGoal(pageName, EventType.MOBILE_VIEW);

        if (goal == null || goal.getId() == null) {
            return null;
        }

        GoalEvent viewEvent = new GoalEvent(optimizely,
                Long.toString(goal.getId()),
                goal.getEvent());

        optimizely.logMessage(
                TAG,
                "View event conversion with description: %1$s",
                new Object[] { goal.getEvent() });

        // If we get a goal, we can send the event immediately.
        final String desc = String.format("View Event: %s", goal.getEvent());
        optimizely.getIntegrationManager().trackEvent(desc, viewEvent.buildAffectedExperimentData());

        // Now we queue up the event to be processed
        return OptlyIoService.getStoreEventIntent(optimizely.getContext(),
                                                  viewEvent.toJsonString());

    }

    @Nullable
    public Intent createCustomEventIntent(@Nullable String description, @Nullable OptimizelyGoal goal) {
        // Null inputs return before the edit-mode check, so nothing is logged for them.
        if (description == null || goal == null) {
            return null;
        }
        if (Optimizely.getRunningMode() == RunningMode.EDIT) {
            optimizely.logMessage(
                    TAG,
                    "Custom event triggered with description %1$s",
                    new Object[] { description });
            return null;
        }

        if (goal.getId() == null) {
            optimizely.logVerbose(
                    TAG,
                    "Warning: a custom event has been fired (%1$s) but is not attached to any experiments. In order to track this event, make sure that there is an experiment that will track it as a goal.",
                    description);
            return null;
        }

        GoalEvent customEvent = new GoalEvent(optimizely,
                Long.toString(goal.getId()),
                description);

        optimizely.logMessage(
                TAG,
                "Custom event conversion with description %1$s",
                new Object[] { description });

        // If we get a goal, we can send the event immediately.
        String desc = String.format("Custom Event: %s", description);
        optimizely.getIntegrationManager().trackEvent(desc, customEvent.buildAffectedExperimentData());

        // Now we queue up the event to be processed
        return OptlyIoService.getStoreEventIntent(optimizely.getContext(),
                                                  customEvent.toJsonString());

    }

    @Nullable
    public Intent createRevenueEventIntent(int amount, String event) {
        if (Optimizely.getRunningMode() == RunningMode.EDIT) {
            optimizely.logMessage(
                    TAG,
                    "Revenue goal triggered with revenue $%d",
                    new Object[] { amount });
            return null;
        }

        OptimizelyGoal goal = findGoal(null, EventType.REVENUE);

        if (goal == null || goal.getId() == null) {
            optimizely.log(
                    true,
                    TAG,
                    "Warning: a revenue goal has been fired but no revenue goal was specified for this project. In order to track this event, make sure that there is an experiment that will track it as a goal.",
                    new Object[] {});
            return null;
        }

        String description;

        // A null or empty event name falls back to "REVENUE" as the description.
        if (event == null || event.equals("")) {
            description = EventType.REVENUE.toString();
        } else {
            description = event;
        }
        GoalEvent revenueEvent = new RevenueGoalEvent(optimizely,
                Long.toString(goal.getId()),
                description,
                amount);

        optimizely.logMessage(
                TAG,
                "Revenue goal conversion with revenue %d",
                new Object[] { amount });

        // If we get a goal, we can send the event immediately.
        String desc = String.format("Revenue: %d", amount);
        optimizely.getIntegrationManager().trackEvent(desc, revenueEvent.buildAffectedExperimentData());

        // Now we queue up the event to be processed
        return OptlyIoService.getStoreEventIntent(optimizely.getContext(),
                                                  revenueEvent.toJsonString());
    }

    /**
     * Returns an intent that stores a Visitor event for the given experiment
     */
    @Nullable
    public Intent createVisitorEventIntent(@NonNull OptimizelyExperiment exp) {
        // Unlike the goal events, this runs in every running mode and is not passed to the
        // integration manager.
        VisitorEvent vEvent = new VisitorEvent(optimizely, exp);

        // Now we queue up the event to be processed
        return OptlyIoService.getStoreEventIntent(optimizely.getContext(), vEvent.toJsonString());
    }

    @Nullable
    public Stopwatch getStopwatch() {
        return stopwatch;
    }

    // Session timing
    public void onResume() {
        // Session timing runs only in NORMAL mode. createSessionIntent has the same guard.
        if (Optimizely.getRunningMode() != RunningMode.NORMAL) {
            return;
        }

        // If the stopwatch is running, figure out how long it's been running since the last pause
        // and reset if it's necessary.
        if (!stopwatch.isRunning()) {
            // It wasn't running, so start it
            stopwatch.start();
        } else {
            // This measures the gap since the last stop() on the same clock. Example: stopped at
            // 100000 and resumed at 125000 gives a gap of 25000, within 30000, so the session
            // continues. If stop() has not run since start(), now() is 0 and the gap is the whole
            // time since boot.
            long snapshot = stopwatch.elapsedRealtime();
            long diff = snapshot - stopwatch.now();
            if (diff > sessionTimeout) {
                // Difference between last pause and this resume was longer than the session
                // timeout, so we restart the stopwatch for a new session.
                stopwatch.start();
            }
        }

        // Cancel the runnable to end session in case we are resuming right before the runnable runs
        handler.removeCallbacks(sessionEndRunnable);
    }

    public Intent createSessionIntent() {
        if (Optimizely.getRunningMode() != RunningMode.NORMAL) {
            return null;
        }

        // Stopping first fixes the split at this moment and gives onResume the reading to measure
        // the pause against. It happens even when no session goal exists.
        stopwatch.stop();

        Intent intent = null;

        OptimizelyGoal goal = findGoal(null, EventType.MOBILE_SESSION);
        if (goal != null) {

            try {
                GoalEvent sessionEvent = stopwatch.createSessionEvent(goal.getId());

                intent = OptlyIoService.getStoreEventIntent(optimizely.getContext(),
                                                            sessionEvent.toJsonString());
            } catch (Stopwatch.ElapsedTimeException e) {
                optimizely.log(
                        true,
                        TAG,
                        "Stopwatch didn't have a valid session when getting snapshot",
                        new Object[] {});
            } catch (Stopwatch.CheckedElapsedTimeException e) {
                optimizely.log(
                        true,
                        TAG,
                        "Stopwatch didn't have a valid session start timestamp when getting snapshot",
                        new Object[] {});
            }

        }

        // Returns null when the mode is not NORMAL, no active session goal is found, or the
        // stopwatch state is invalid.
        return intent;

    }

    /**
     * Schedules the session end runnable
     *
     * @param intents - the intents that should be triggered when the runnable runs
     */
    public void scheduleSessionEnd(final Intent... intents) {

        // Post a runnable that ends the session once the session timeout has passed
        sessionEndRunnable = new Runnable() {
            @Override
            public void run() {

                optimizely.logVerbose(
                        TAG,
                        "Session ended event",
                        new Object[] {});
                for (final Intent i : intents) {
                    // Runs on the dispatch thread once sessionTimeout ms have passed, unless
                    // onResume removes it first.
                    optimizely.getContext().startService(i);
                }

            }
        };

        handler.postDelayed(sessionEndRunnable, sessionTimeout);
    }

    /**
     * Send pending events to the server
     */
    public boolean sendPendingEvents() {
        boolean status = true;

        // Each pair holds a stored row id and the event JSON.
        List<Pair<Long, String>> list = dataStore.getPendingEvents();

        try {
            // An empty store sends nothing and reports success.
            if (list.size() > 0) {
                sendEvents(list);
            }
        } catch (IOException e) {
            optimizely.log(true, TAG,
                           "Error receiving server response while sending event. Please check your network connection: "
                                   + e.getLocalizedMessage(),
                           new Object[] {});
            status = false;
        } catch (ParseException e) {
            optimizely.log(
                    true,
                    TAG,
                    "Error parsing server response while sending event: "
                            + e.getLocalizedMessage(),
                    new Object[] {});
            status = false;
        }

        return status;
    }

    private void appendJsonParams(String json, @NonNull Uri.Builder builder) {
        try {
            JSONObject obj = new JSONObject(json);
            // The 'tsent' key is for log creation time vs log send time
            obj.put("tsent", Long.toString(System.currentTimeMillis() / 1000L));

            final Iterator<String> keys = obj.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    final String key = keys.next();
                    // Every top-level JSON key becomes one query parameter, including tsent.
                    final String value = obj.getString(key);

                    builder.appendQueryParameter(key, value);
                }
            }
        } catch (JSONException e) {
            // The exception is reported, not rethrown. The request still goes out with the
            // parameters appended so far.
            optimizely.reportException(
                    false,
                    TAG,
                    "JSONException",
                    "Error building query from json %s",
                    new Object[] { json });
        }
    }

    private void sendEvents(List<Pair<Long, String>> list) throws IOException, ParseException {
        final String projectId = optimizely.getProjectId();
        // Without a project id, nothing is sent or deleted, so the events stay stored.
        if (projectId.equals("")) {
            return;
        }

        OkHttpClient client = optimizely.getHttpClient();

        List<Long> successfullySent = new ArrayList<>();
        try {
        for (Pair<Long, String> item : list) {
            final Uri.Builder uriBuilder = new Uri.Builder();
            // The host is the project id followed by HOST, with the path EVENT_PATH.
            uriBuilder.scheme(SCHEME)
                    .authority(projectId + "." + HOST)
                    .appendPath(EVENT_PATH);

            // Add the json to the url
            appendJsonParams(item.second, uriBuilder);

            String getUrl = uriBuilder.build().toString();
            Request request = new Request.Builder().url(getUrl).build();

            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();

            int statusCode = response.code();
            // Only 2xx responses count as delivered. Other rows stay stored for a later send.
            if (statusCode >= 200 && statusCode < 300) {
                successfullySent.add(item.first);
            } else {
                optimizely.log(
                        true, TAG,
                        "Error sending log to server. Got status code %1$d",
                        new Object[] { statusCode });
            }

            // The body is closed on every iteration, whatever the status.
            if (body != null) {
                body.close();
            }
        }
        } finally {
        // This also runs when a request throws, so rows already delivered in this batch are
        // deleted before the exception propagates.
        long numRows = dataStore.deleteEvents(successfullySent);
        // A count mismatch is only logged. Nothing is retried here.
        if (numRows != successfullySent.size()) {
            optimizely.log(
                    true, TAG,
                    "Error clearing events that were sent to the server",
                    new Object[] { });
        }
        }

        optimizely.logVerbose(
                TAG,
                "Sent %d events.",
                successfullySent.size());
    }
}
