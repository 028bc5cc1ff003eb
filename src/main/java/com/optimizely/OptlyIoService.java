/*
 * Turns work requests into intents for one background IntentService. The static factories build an
 * explicit intent for this service with one action and at most one string extra. onHandleIntent
 * hands each delivered intent to a lazily built IntentHandler, which does the storing, flushing
 * and scheduling. IntentService delivers intents one at a time on its single worker thread, so the
 * handler is created and used from that thread only.
 */
package com.optimizely;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Background service that stores and sends events, time series events and logs. Each intent is
 * handled by IntentHandler on the service's worker thread.
 */
public class OptlyIoService extends IntentService {
    /**
     * Action names for the intents built below; the three EXTRA keys carry the payload of the
     * three STORE actions.
     */
    static final String ACTION_STORE_EVENT = "com.optimizely.io.action.STORE_EVENT";
    static final String ACTION_STORE_TS_EVENT = "com.optimizely.io.action.STORE_TS_EVENT";
    static final String ACTION_STORE_LOG = "com.optimizely.io.action.STORE_LOG";
    static final String ACTION_FLUSH_EVENTS = "com.optimizely.io.action.FLUSH_EVENTS";
    static final String ACTION_FLUSH_TS_EVENTS = "com.optimizely.io.action.FLUSH_TS_EVENTS";
    static final String ACTION_FLUSH_LOGS = "com.optimizely.io.action.FLUSH_LOGS";
    static final String ACTION_SCHEDULE = "com.optimizely.io.action.SCHEDULE";
    static final String EXTRA_EVENT = "com.optimizely.io.extra.EVENT";
    static final String EXTRA_TS_EVENT = "com.optimizely.io.extra.TS_EVENT";
    static final String EXTRA_LOG = "com.optimizely.io.extra.LOG";

    @Nullable private IntentHandler intentHandler;

    public OptlyIoService() {
        // The name labels IntentService's worker thread.
        super(OptlyIoService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Checked before the handler is built, so an intent with no action creates nothing and
        // does no work.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Built on the first intent with an action and kept while this service instance lives; it
        // gets the process-wide OptimizelyIo for the application context and the system
        // AlarmManager.
        if (intentHandler == null) {
            intentHandler = new IntentHandler(this, OptimizelyIo.getInstance(getApplicationContext()),
                    (AlarmManager) getSystemService(Context.ALARM_SERVICE));
        }
        intentHandler.handleIntent(intent);
    }

    @NonNull
    public static Intent getStoreEventIntent(@NonNull Context context, @Nullable String event) {
        // A null event is still put, so the intent carries the key with a null value.
        return intent(context, ACTION_STORE_EVENT).putExtra(EXTRA_EVENT, event);
    }

    @NonNull
    public static Intent getStoreTsEventIntent(@NonNull Context context, @Nullable String tsEvent) {
        return intent(context, ACTION_STORE_TS_EVENT).putExtra(EXTRA_TS_EVENT, tsEvent);
    }

    @NonNull
    public static Intent getStoreLogIntent(@NonNull Context context, @Nullable String log) {
        return intent(context, ACTION_STORE_LOG).putExtra(EXTRA_LOG, log);
    }

    @NonNull
    public static Intent getFlushEventsIntent(@NonNull Context context) {
        return intent(context, ACTION_FLUSH_EVENTS);
    }

    @NonNull
    public static Intent getFlushTsEventsIntent(@NonNull Context context) {
        return intent(context, ACTION_FLUSH_TS_EVENTS);
    }

    @NonNull
    public static Intent getFlushLogsIntent(@NonNull Context context) {
        return intent(context, ACTION_FLUSH_LOGS);
    }

    @NonNull
    public static Intent getScheduleIntent(@NonNull Context context) {
        return intent(context, ACTION_SCHEDULE);
    }

    @NonNull
    private static Intent intent(@NonNull Context context, @NonNull String action) {
        return new Intent(context, OptlyIoService.class).setAction(action);
    }
}
