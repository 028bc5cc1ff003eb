/*
 * Turns incoming service intents into work on the SDK's event store and managers. handleIntent
 * reads the action and does one of three things: it stores the intent's string extra through the
 * EventStore, it flushes the event, time-series or log queue, or it schedules repeating alarms.
 * Those alarms carry the three flush intents, so they come back later as flush actions.
 * Collaborators are fetched from the OptimizelyIo instance at dispatch time. Verbose storage
 * messages pass through OptimizelyIo, which drops them until the SDK state is STARTED.
 */
package com.optimizely;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.optimizely.events.ErrorReporter;
import com.optimizely.events.EventStore;
import com.optimizely.events.EventsManager;
import com.optimizely.events.TimeSeriesEventsManager;

import java.util.ArrayList;
import java.util.List;

public class IntentHandler {

    @NonNull Context context;
    @NonNull OptimizelyIo optimizely;
    @NonNull AlarmManager alarmManager;

    public IntentHandler(@NonNull Context context, @NonNull OptimizelyIo optimizelyIo, @NonNull AlarmManager alarmManager) {
        this.context = context;
        this.optimizely = optimizelyIo;
        this.alarmManager = alarmManager;
    }

    /**
     * The action must be non-null, because a switch on a null String throws NullPointerException;
     * an action that matches no case does nothing beyond the log line.
     */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        optimizely.log(false, "Optimizely Logging", "Handling intent with action: %s", action);
        switch (action) {
            case "com.optimizely.io.action.STORE_EVENT":
                String event = intent.getStringExtra("com.optimizely.io.extra.EVENT");
                storeEvent(optimizely.getEventStore(), event);
                break;
            case "com.optimizely.io.action.STORE_TS_EVENT":
                String tsEvent = intent.getStringExtra("com.optimizely.io.extra.TS_EVENT");
                storeTsEvent(optimizely.getEventStore(), tsEvent);
                break;
            case "com.optimizely.io.action.STORE_LOG":
                String log = intent.getStringExtra("com.optimizely.io.extra.LOG");
                storeLog(optimizely.getEventStore(), log);
                break;
            case "com.optimizely.io.action.FLUSH_EVENTS":
                flushEvents(optimizely.getEventsManager());
                break;
            case "com.optimizely.io.action.FLUSH_TS_EVENTS":
                flushTsEvents(optimizely.getIntentFactory());
                break;
            case "com.optimizely.io.action.FLUSH_LOGS":
                flushLogs(optimizely.getErrorReporter());
                break;
            case "com.optimizely.io.action.SCHEDULE":
                // Request codes 1, 2 and 3 keep the three PendingIntents distinct, so one flush
                // alarm cannot replace another. As long as the flush intents compare equal across
                // calls, sending SCHEDULE again reuses these codes and replaces the existing
                // alarms instead of adding more.
                List<Pair<Integer, Intent>> codeToIntentList = new ArrayList<>();
                codeToIntentList.add(new Pair<>(1, OptlyIoService.getFlushEventsIntent(context)));
                codeToIntentList.add(new Pair<>(2, OptlyIoService.getFlushTsEventsIntent(context)));
                codeToIntentList.add(new Pair<>(3, OptlyIoService.getFlushLogsIntent(context)));
                scheduleAlarms(codeToIntentList, alarmManager, context);
                break;
        }
    }

    //region Alarms
    void scheduleAlarms(@NonNull List<Pair<Integer, Intent>> codeToIntentList, @NonNull AlarmManager alarmManager, @NonNull Context context) {
        // Each pair holds the request code first and the intent second; 86400000 ms is 24 × 60 ×
        // 60 × 1000.
        for (Pair<Integer, Intent> intent : codeToIntentList) {
            // repeat once a day
            scheduleAlarm(context, alarmManager, 86400000L, intent.second, intent.first);
        }
    }

    private void scheduleAlarm(@NonNull Context context, @NonNull AlarmManager alarmManager, long interval, @NonNull Intent intent, int requestCode) {
        if ("1.7.0".contains("rc")) {
            // execute alarm every minute in rc builds
            interval = 60 * 1000;
        }
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for the same request code and an
        // equal intent, refreshing its extras instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The trigger time counts from boot, not from now. With an interval of 86400000, the first
        // alarm is due once the device has been up a day, so on a device already up longer it
        // fires at once. Inexact repeating lets the system batch deliveries, and the WAKEUP type
        // wakes the device for them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, interval, interval, pendingIntent);
    }
    //endregion

    //region Event sending
    void flushEvents(@NonNull EventsManager eventsManager) {
        eventsManager.sendPendingEvents();
    }

    void flushLogs(@NonNull ErrorReporter logManager) {
        logManager.flushLogs();
    }
    //endregion

    //region Time series events
    void flushTsEvents(@NonNull TimeSeriesEventsManager tsEventsManager) {
        tsEventsManager.flushPendingEvents();
    }
    //endregion

    //region Storage
    void storeEvent(@NonNull EventStore dataStore, @NonNull String event) {
        // Only a positive row id is logged; a zero or negative result gives no message and nothing
        // is returned to the caller.
        long id = dataStore.insertEvent(event);
        if (id > 0) {
            optimizely.logVerbose(OptlyIoService.class.getSimpleName(), "Stored event with id %d", id);
        }
    }

    void storeTsEvent(@NonNull EventStore dataStore, @NonNull String tsEvent) {
        long id = dataStore.insertTsEvent(tsEvent);
        if (id > 0) {
            optimizely.logVerbose(OptlyIoService.class.getSimpleName(), "Stored ts event with id %d", id);
        }
    }

    void storeLog(@NonNull EventStore dataStore, @NonNull String log) {
        long id = dataStore.insertLog(log);
        if (id > 0) {
            optimizely.logVerbose(OptlyIoService.class.getSimpleName(), "Stored log with id %d", id);
        }
    }

    /**
     * Closes the store shared by every manager built in OptimizelyIo.
     */
    void closeStore() {
        optimizely.getEventStore().close();
    }
    //endregion
}
