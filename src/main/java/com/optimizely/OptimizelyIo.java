/*
 * Builds and holds one process-wide Optimizely subclass for use by the background service.
 * getInstance creates it lazily from the first context it receives. The constructor wires a single
 * EventStore into the time-series, event and error managers, prepares the HTTP client, and reads
 * the project id and logging flag from the key-value store. Each logging override forwards to the
 * inherited instance only once the SDK state is STARTED, so anything logged earlier is discarded.
 */
package com.optimizely;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.core.ConnectionManager;
import com.optimizely.core.KeyValueStoreFactory;
import com.optimizely.core.ListenerRegistry;
import com.optimizely.events.ErrorReporter;
import com.optimizely.events.EventStore;
import com.optimizely.events.EventsManager;
import com.optimizely.events.TimeSeriesEventsManager;
import com.optimizely.integration.IntegrationManager;
import com.optimizely.network.NetworkDebugInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import java.util.Arrays;

public class OptimizelyIo extends Optimizely{
    /**
     * Kept apart from the inherited instance field that the logging methods forward to; the shown
     * code never assigns one from the other.
     */
    @Nullable private static OptimizelyIo ioInstance;

    //region Lifecycle
    private OptimizelyIo(@NonNull Context context) {
        this.context = context;
        runningMode = RunningMode.NORMAL;
        // Starting as NOT_STARTED means every logging override below drops its message until the
        // state is set to STARTED.
        state = SdkState.NOT_STARTED;

        // The EventStore must be built before the three managers that take it, so that they all
        // share this one store.
        eventStore = new EventStore(this);
        intentFactory = new TimeSeriesEventsManager(this, eventStore);
        eventsManager = new EventsManager(this, eventStore);
        integrationManager = new IntegrationManager(this);
        experimentData = new ConnectionManager(this, new ListenerRegistry(this));
        errorReporter = new ErrorReporter(this, eventStore);

        // A client that already exists is kept; otherwise the default client negotiates HTTP/2 and
        // falls back to HTTP/1.1.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                    .build();
        }

        if (KeyValueStoreFactory.create(context).getBoolean("com.optimizely.DUMP_NETWORK")) {
            // newBuilder copies the current client's settings, so the debug interceptor is layered
            // onto whichever client is in place.
            httpClient = httpClient.newBuilder()
                    .addInterceptor(new NetworkDebugInterceptor())
                    .build();
        }

        projectId = KeyValueStoreFactory.create(context).getString("com.optimizely.PROJECT_ID", "");
        verboseLogging = KeyValueStoreFactory.create(context).getBoolean("com.optimizely.VERBOSE_LOGGING");
    }

    /**
     * This may construct the singleton first. The given client, null included, replaces whatever
     * the constructor set up, so the debug interceptor added there is not carried over.
     */
    public static void setHttpClient(@NonNull Context context, @Nullable OkHttpClient httpClient) {
        getInstance(context).httpClient = httpClient;
    }

    //endregion

    //region Logging

    /**
     * Forwards a verbose-level message to the running instance once the SDK has started.
     */
    @Override
    public void logVerbose(@NonNull String component, @NonNull String formatString, @NonNull Object... args) {
        // Both a non-null instance and the STARTED state are required; otherwise the call returns
        // without effect.
        if (instance != null && getState() == SdkState.STARTED) {
            instance.logVerbose(component, formatString, args);
        }
    }

    /**
     * Forwards a debug message to the running instance once the SDK has started.
     */
    @Override
    public void log(boolean isError, @NonNull String component, @NonNull String formatString, @NonNull Object... args) {
        if (instance != null && getState() == SdkState.STARTED) {
            instance.log(isError, component, formatString, args);
        }
    }

    /**
     * Forwards a message to the running instance once the SDK has started.
     */
    @Override
    public void logMessage(@NonNull String component, @NonNull String formatString, @NonNull Object... args) {
        if (instance != null && getState() == SdkState.STARTED) {
            instance.logMessage(component, formatString, args);
        }
    }

    /**
     * Forwards an exception report to the running instance once the SDK has started.
     */
    @Override
    public void reportException(boolean wasFatal, @NonNull String component, @NonNull String exceptionClass, @NonNull String formatString, @NonNull Object... args) {
        if (instance != null && getState() == SdkState.STARTED) {
            instance.reportException(wasFatal, component, exceptionClass, formatString, args);
        }
    }
    //endregion

    //region Singleton
    public static OptimizelyIo getInstance(@NonNull Context context) {
        // Later calls return this first instance and ignore their own context argument.
        if (ioInstance == null) {
            ioInstance = new OptimizelyIo(context);
        }
        return ioInstance;
    }
    //endregion
}
