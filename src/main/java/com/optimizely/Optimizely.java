package com.optimizely;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.codeblocks.CodeBlock;
import com.optimizely.codeblocks.CodeBlockManager;
import com.optimizely.core.ActivityLifecycleHandler;
import com.optimizely.core.ConnectionManager;
import com.optimizely.core.DeviceUtils;
import com.optimizely.core.KeyValueStore;
import com.optimizely.core.KeyValueStoreFactory;
import com.optimizely.core.ListenerRegistry;
import com.optimizely.core.SegmentsManager;
import com.optimizely.events.ErrorReporter;
import com.optimizely.events.EventStore;
import com.optimizely.events.EventsManager;
import com.optimizely.events.FutureResult;
import com.optimizely.events.TimeSeriesEventsManager;
import com.optimizely.utils.ExceptionFormatter;
import com.optimizely.integration.ExperimentState;
import com.optimizely.integration.IntegrationListener;
import com.optimizely.integration.IntegrationManager;
import com.optimizely.integration.OptimizelyPlugin;
import com.optimizely.integration.PluginLoaderTask;
import com.optimizely.integration.PluginRegistry;
import com.optimizely.network.FileDownloader;
import com.optimizely.network.KillSwitchChecker;
import com.optimizely.network.NetworkDebugInterceptor;
import com.optimizely.network.ResultCallback;
import com.optimizely.targeting.Attribute;
import com.optimizely.targeting.AttributesManager;
import com.optimizely.targeting.AudienceEvaluator;
import com.optimizely.targeting.DataStore;
import com.optimizely.targeting.Dimension;
import com.optimizely.util.CrashCallback;
import com.optimizely.util.CrashReporter;
import com.optimizely.utils.ExecutorProvider;
import com.optimizely.utils.LogBuffer;
import com.optimizely.variables.OptimizelyFieldHolder;
import com.optimizely.variables.VariableManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main interface to the Optimizely library. You can use this class to
 * initialize Optimizely from your application's Application object and to retrieve codeblocks.
 */
public class Optimizely {
    /**
     * Logging tag
     */
    static final String LOG_TAG = "Optimizely Logging";
    /**
     * Logger used when running under Robolectric.
     */
    private static Logger LOGGER = Logger.getLogger(LOG_TAG);
    /**
     * Holds the singleton. Some static methods read it directly so they never create one.
     */
    @Nullable
    static Optimizely instance;
    /**
     * Manifest key for Project ID override
     */
    public static final String PROJECT_ID_KEY = "com.optimizely.PROJECT_ID";
    /**
     * Manifest key for setting verbose logging
     */
    public static final String VERBOSE_LOGGING_KEY = "com.optimizely.VERBOSE_LOGGING";
    /**
     * Manifest key for setting network call dumping
     */
    public static final String DUMP_NETWORK_KEY = "com.optimizely.DUMP_NETWORK";
    /**
     * Whether our UncaughtExceptionHandler is enabled.
     */
    private static boolean uncaughtExceptionHandlerEnabled = true;
    /**
     * Shared preferences key for user data
     */
    private static final String USER_DATA_KEY = "OptimizelyUserData";
    /**
     * Shared preferences key for user profile ID
     */
    private static final String USER_ID_KEY = "OptimizelyUserId";
    /**
     * Shared preferences key for PPID
     */
    private static final String PPID_KEY = "OptimizelyPPID";
    /**
     * The separator between the parts of the API token
     */
    private static final String TOKEN_SEPARATOR = "~";

    /**
     * Lowest Build.VERSION.SDK_INT accepted by isApiSupported.
     */
    private static final int MIN_API_LEVEL = 14;
    /**
     * Whether the Robolectric check has already been done
     */
    private static boolean robolectricChecked = false;
    /**
     * Are we running in a unit test environment?
     */
    private static boolean robolectricDetected = false;
    /**
     * Editor module
     */
    @Nullable
    EditorBridge editorModule;
    /**
     * For ViewModule
     */
    @Nullable
    ViewModule viewModule;
    /**
     * Project ID for sending events, etc.
     */
    String projectId;
    /**
     * API Token for downloading data files
     */
    String apiToken;
    /**
     * Whether to enable logging beyond errors
     */
    boolean verboseLogging;
    /**
     * Whether we should automatically flush events on background
     */
    boolean automaticEventSending = true;
    /**
     * How often to download a clean copy of the file.
     */
    private long dataFileDownloadInterval = 2 * 60000;
    /**
     * Network timeout for HttpClient
     */
    private int networkTimeout = 2000;
    /**
     * Whether to reload experiments when the app enter foregrounds
     */
    private boolean reloadOnForeground = true;
    /**
     * Whether the app is currently in the foreground
     */
    private boolean appInForeground = false;
    /**
     * Whether to allow editor to be invoked by gesture
     */
    private boolean editGestureEnabled = false;
    /**
     * Whether to track visual experiments
     */
    private boolean visualExperimentsEnabled = true;
    /**
     * Whether to record events to database.
     */
    private boolean eventRecordingEnabled = true;
    /**
     * Whether to disable the kill switch check on start
     */
    private boolean killSwitchDisabled = false;
    /**
     * Current operating mode
     */
    RunningMode runningMode;
    /**
     * Current SDK state.
     */
    SdkState state;
    /**
     * Replaced by configure on each fresh start.
     */
    @Nullable
    EventStore eventStore;
    /**
     * Manages user attributes
     */
    @Nullable
    AttributesManager attributeManager;
    /**
     * Handles user segments and settings
     */
    @Nullable
    SegmentsManager settings;
    /**
     * Validates targeting conditions for audiences
     */
    AudienceEvaluator audienceManager;
    /**
     * Broadcasts interesting events
     */
    private ListenerRegistry listenerRegistry;
    /**
     * Retrieves and stores data file
     */
    ConnectionManager experimentData;
    /**
     * Interface for dealing with codeblocks
     */
    @NonNull
    CodeBlockManager codeBlockManager;
    /**
     * Interface for dealing with Optimizely variables
     */
    @NonNull
    VariableManager variableManager;
    /**
     * Notifies integration listeners
     */
    @NonNull
    IntegrationManager integrationManager;
    /**
     * Registered plugins
     */
    @NonNull
    private PluginRegistry pluginRegistry;
    /**
     * Creates metric intents
     */
    @NonNull
    TimeSeriesEventsManager intentFactory;
    /**
     * File downloads
     */
    FileDownloader fileDownloader;
    /**
     * Network requests
     */
    OkHttpClient httpClient;
    @Nullable
    String userAgent;
    @Nullable
    String deviceId;
    /**
     * Android app context for getting shared preferences, starting intents, etc.
     */
    Context context;
    /**
     * Mechanism for logging events
     */
    EventsManager eventsManager;
    /**
     * The application Optimizely was started with
     */
    @Nullable
    public Application application;
    /**
     * Handler for delaying tasks to main thread
     */
    private Handler timerHandler;
    /**
     * Set only by setDumpNetworkCalls(true) and read only in configure.
     */
    @Nullable
    private NetworkDebugInterceptor dumpInterceptor;
    /**
     * Handles lifecycle events for the application
     */
    @Nullable
    Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Error logger
     */
    ErrorReporter errorReporter;
    /**
     * When set, logMessage writes to it in every case and log writes errors to it while logging is
     * enabled.
     */
    @Nullable
    LogBuffer logListener;
    /**
     * Cached user ID
     */
    @Nullable
    String userId;
    /**
     * Whether to show the floating preview button
     */
    private boolean floatingButtonEnabled = false;
    /**
     * Passed to editorModule.initialize in configure. startPreviewMode is the only caller here
     * that changes it.
     */
    private boolean showFloatingButton = true;

    /**
     * Only the managers that need no Context are created here. The context, event store and
     * metrics factory come from initialize and configure.
     */
    Optimizely() {
        runningMode = RunningMode.NORMAL;
        state = SdkState.NOT_STARTED;
        listenerRegistry = new ListenerRegistry(this);
        experimentData = new ConnectionManager(this, listenerRegistry);
        codeBlockManager = new CodeBlockManager(this);
        variableManager = new VariableManager(this);
        integrationManager = new IntegrationManager(this);
        pluginRegistry = new PluginRegistry(this);
    }

    /**
     * Unlike the no-arg constructor, this one builds eventStore and intentFactory right away from
     * the given context.
     */
    Optimizely(@NonNull Context context) {
        this.context = context;
        runningMode = RunningMode.NORMAL;
        state = SdkState.NOT_STARTED;

        eventStore = new EventStore(this);
        intentFactory = new TimeSeriesEventsManager(this, eventStore);
        listenerRegistry = new ListenerRegistry(this);
        experimentData = new ConnectionManager(this, listenerRegistry);
        codeBlockManager = new CodeBlockManager(this);
        variableManager = new VariableManager(this);
        integrationManager = new IntegrationManager(this);
        pluginRegistry = new PluginRegistry(this);
    }

    /**
     * Read each time a refresh is posted, so a change applies from the next scheduled refresh. A
     * value of 0 or less stops further scheduling.
     */
    public static void setDataFileDownloadInterval(long dataFileDownloadInterval) {
        Optimizely optimizely = getInstance();
        optimizely.dataFileDownloadInterval = dataFileDownloadInterval;
    }

    /***
     * Immediately flushes pending time series events and logs, and in normal mode also events.
     */
    public static void flushAllEvents() {
        // Before start the context is null and nothing is flushed. Events themselves are flushed
        // only in NORMAL mode and once configure has created eventsManager. Time series events and
        // logs are flushed in every mode.
        Optimizely optimizely = Optimizely.getInstance();
        Context context = optimizely.getContext();
        if (context != null) {
            context.startService(OptlyIoService.getFlushTsEventsIntent(context));
            context.startService(OptlyIoService.getFlushLogsIntent(context));
            if (Optimizely.getRunningMode() == RunningMode.NORMAL && optimizely.eventsManager != null) {
                context.startService(OptlyIoService.getFlushEventsIntent(context));
            }
        }
    }

    /**
     * Sets whether to automatically send events after background. If you set to false,
     * remember to call {@link #flushAllEvents()} when your application is closing or nobody will receive
     * your important data.
     *
     * @param automaticEventSending Whether to automatically send events
     */
    public static void setAutomaticEventSending(boolean automaticEventSending) {
        Optimizely optimizely = getInstance();
        optimizely.automaticEventSending = automaticEventSending;
    }

    /**
     * Current running mode
     *
     * @return the current running mode
     */
    public static RunningMode getRunningMode() {
        return getInstance().runningMode;
    }

    public void setRunningMode(RunningMode runningMode) {
        this.runningMode = runningMode;
    }

    /**
     * Current running state
     *
     * @return Current state
     */
    @NonNull
    public static SdkState getState() {
        return getInstance().state;
    }

    public void setState(SdkState startState) {
        this.state = startState;
    }

    @NonNull
    static synchronized Optimizely getInstance() {
        return (instance != null ? instance : (instance = new Optimizely()));
    }

    public static void startOptimizely(@NonNull String apiToken, @NonNull Application application) {
        // Downloads the data file on the calling thread. This is identical to
        // startOptimizelyWithToken.
        getInstance().initialize(apiToken, application, true);
    }

    public static void startOptimizelyWithToken(@NonNull String apiToken, @NonNull Application application) {
        getInstance().initialize(apiToken, application, true);
    }

    /**
     * This initialization mechanism is most convenient, as your app needs to do
     * nothing more than supply the OptimizelyAPI token and the Application context.
     * The application context is required so that we can register for activity lifecycle
     * callbacks.
     *
     * @param apiToken                The project specific API token found in Optimizely
     * @param application             The application object
     * @param optimizelyEventListener See {@link IntegrationListener}
     */
    public static void startOptimizelyWithListener(@NonNull String apiToken, @NonNull Application application, @Nullable IntegrationListener optimizelyEventListener) {
        // The listener is added after initialize returns, so it misses notifications fired during
        // initialize, such as the kill switch error or a synchronous download result.
        // startOptimizelyWithCallback avoids this.
        getInstance().initialize(apiToken, application, true);
        addListener(optimizelyEventListener);
    }

    /**
     * This initialization mechanism additionally takes in a callback which is
     * registered before Optimizely starts.
     *
     * @param apiToken    The project specific API token found in Optimizely
     * @param application The application object
     * @param callback    See {@link IntegrationListener}
     */
    public static void startOptimizelyWithCallback(@NonNull String apiToken, @NonNull Application application, IntegrationListener callback) {
        // Register the callback first so that it will be called when initialize calls methods on the listeners.
        if (callback != null) {
            addListener(callback);
        }
        // Passes false, so the data file is downloaded off the calling thread unless the mode is
        // PREVIEW.
        getInstance().initialize(apiToken, application, false);
    }

    /**
     * Starts in edit mode, which is used privately to make experiment changes. You are responsible
     * for making sure this is never enabled in production.
     * This should be done before you call startOptimizely
     */
    public static void enableEditor() {
        // No effect once the state has left NOT_STARTED. Call it before starting.
        if (getInstance().state == SdkState.NOT_STARTED) {
            getInstance().runningMode = RunningMode.EDIT;
        }
    }

    /**
     * Starts in preview mode.
     */
    public static void startPreview() {
        startPreviewMode(true);
    }

    /**
     * Takes effect only from NOT_STARTED or STOPPED. The button flag reaches the editor only
     * through configure, so it matters only before a fresh start.
     */
    public static void startPreviewMode(boolean showFloatingButton) {
        if (getState() == SdkState.NOT_STARTED || getState() == SdkState.STOPPED) {
            getInstance().setRunningMode(RunningMode.PREVIEW);
            getInstance().setFloatingButtonVisible(showFloatingButton);
        }
    }

    public static void launchPreview(PendingIntent pendingIntent) {
        EditorBridge editorBridge = getInstance().getEditorModule();
        // Requires a STARTED SDK with an editor module loaded; otherwise the intent is ignored.
        if (editorBridge != null && getState() == SdkState.STARTED) {
            editorBridge.launchPreviewActivity(pendingIntent);
        }
    }

    /**
     * Turns on verbose logging.
     * If you call this method, remember to call {@link #setVerboseLogging(boolean)}  with false for
     * release builds
     *
     * @param enableLogging Whether to enable verbose logging
     */
    public static void setVerboseLogging(boolean enableLogging) {
        Optimizely optimizely = getInstance();
        optimizely.verboseLogging = enableLogging;
    }

    /**
     * Turns on network debugging. You should call this before the call to startOptimizely
     *
     * @param dumpNetworkCalls Whether to dump network calls
     */
    public static void setDumpNetworkCalls(boolean dumpNetworkCalls) {
        Optimizely optimizely = getInstance();
        // Passing false does not remove an interceptor that is already set. The interceptor is
        // applied only when configure runs on a fresh start.
        if (dumpNetworkCalls) {
            optimizely.dumpInterceptor = new NetworkDebugInterceptor();
        }
    }

    /**
     * Returns the currently active experiments and variations in the format of experiment ID to variation ID.
     *
     * @return the map of currently active experiments.
     */
    @NonNull
    public static Map<String, String> getActiveExperiments() {
        Map<String, String> activeExperiments = new HashMap<>();
        ConnectionManager data = getInstance().getExperimentData();
        if (data != null) {
            Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
            // Keys are experiment IDs and values are the active variation IDs. The result is a
            // fresh map, so changing it does not affect the SDK.
            for (String experimentId : experiments.keySet()) {
                OptimizelyExperiment experiment = experiments.get(experimentId);
                String bucketedVariationId = experiment.getActiveVariation().getVariationId();
                activeExperiments.put(experimentId, bucketedVariationId);
            }
        }
        return activeExperiments;
    }

    /**
     * Retrieves the {@link ExperimentState} for a particular experiment ID.
     *
     * @param experimentId the experiment ID you are looking for.
     * @return the {@link ExperimentState} of the experiment ID (may be null)
     */
    @Nullable
    public static ExperimentState getExperimentState(String experimentId) {
        // Reads instance directly, so it never creates the singleton. Returns null unless the SDK
        // is STARTED and the ID is in the data file.
        if (instance != null && instance.state == SdkState.STARTED) {
            Map<String, OptimizelyExperiment> experiments = instance.getExperimentData().getExperimentsById();
            OptimizelyExperiment experiment = experiments.get(experimentId);
            if (experiment != null) {
                return IntegrationManager.createExperimentState(instance.getExperimentData(), experiment);
            }
        }
        return null;
    }

    /**
     * Returns the currently active experiments as an {@link ExperimentState} map, regardless of if the user has visited the experiment or not.
     *
     * @return the map of currently active experiments and their {@link ExperimentState}.
     */
    @NonNull
    public static Map<String, ExperimentState> getAllExperimentStates() {
        Map<String, ExperimentState> activeExperiments = new HashMap<>();
        ConnectionManager data = getInstance().getExperimentData();
        if (data != null) {
            Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
            for (String experimentId : experiments.keySet()) {
                OptimizelyExperiment experiment = experiments.get(experimentId);
                if (experiment != null) {
                    ExperimentState experimentState = IntegrationManager.createExperimentState(data, experiment);
                    activeExperiments.put(experimentId, experimentState);
                }
            }
        }
        return activeExperiments;
    }

    /**
     * Returns the currently active experiments as an {@link ExperimentState} map that the user has also visited.
     *
     * @return the map of currently visited experiments and their {@link ExperimentState}.
     */
    @NonNull
    public static Map<String, ExperimentState> getVisitedExperimentStates() {
        Map<String, ExperimentState> visitedExperiments = new HashMap<>();
        ConnectionManager data = getInstance().getExperimentData();
        if (data != null) {
            Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();
            for (String experimentId : experiments.keySet()) {
                OptimizelyExperiment experiment = experiments.get(experimentId);
                if (experiment != null) {
                    ExperimentState experimentState = IntegrationManager.createExperimentState(data, experiment);
                    // Only visited experiments that are not disabled will be added.
                    if (experimentState.visited == true && !experimentState.state.equals("optimizelyExperimentDataStateDisabled")) {
                        visitedExperiments.put(experimentId, experimentState);
                    }
                }
            }
        }
        return visitedExperiments;
    }

    /**
     * Returns the user targeting dimensions
     *
     * @return the user targeting dimensions or blank if not started
     */
    @NonNull
    public static ArrayList<Dimension> getUserExperiments() {
        Optimizely optimizely = getInstance();
        Context context = optimizely.getContext();
        // The context is null before start and after resetUserBucketing, which gives an empty
        // list.
        if (context == null) {
            return new ArrayList<>();
        }
        AttributesManager attributesManager = optimizely.getAttributeManager(context);
        return attributesManager.getDimensions();
    }

    /**
     * Getter for all saved attributes
     * @return list of attributes
     */
    @NonNull
    public static ArrayList<Attribute> getUserAttributes() {
        Optimizely optimizely = getInstance();
        Context context = optimizely.getContext();
        if (context == null) {
            return new ArrayList<>();
        }
        AttributesManager attributesManager = optimizely.getAttributeManager(context);
        return attributesManager.getAttributes();
    }

    /**
     * Retrieves a custom attribute value from internal storage.
     *
     * @param attributeId The attribute id whose values you are trying to get
     * @return The value set for that attribute.
     */
    @Nullable
    public static String getAttributeValueById(@NonNull String attributeId) {
        Optimizely optimizely = getInstance();
        Context context = optimizely.getContext();
        // The error is logged only when the state is not STARTED; either way null is returned. The
        // WithContext variants work before start.
        if (context == null) {
            if (getState() != SdkState.STARTED) {
                logError("Optimizely.getValueForAttributeId(String, String) can only be used after starting Optimizely. To get a value before starting Optimizely, use Optimizely.getValueForAttributeId(String, String, Context).");
            }
            return null;
        }
        AttributesManager attributesManager = optimizely.getAttributeManager(context);
        return attributesManager.getValueForAttributeId(attributeId);
    }

    /**
     * Retrieves a custom attribute value from internal storage.
     *
     * @param attributeId The attribute id whose values you are trying to get
     * @param context     The context to use to get the Attribute. Can be used before Optimizely.startOptimizely
     * @return The value set for that attribute.
     */
    @Nullable
    public static String getAttributeValueWithContext(@NonNull String attributeId, @NonNull Context context) {
        // This may create the AttributesManager from the given context's store. configure replaces
        // it on start.
        AttributesManager attributesManager = getInstance().getAttributeManager(context);
        return attributesManager.getValueForAttributeId(attributeId, context);
    }

    /**
     * Retrieves a custom attribute value from internal storage.
     *
     * @param attributeApiName The attribute api name whose values you are trying to get
     * @return The value set for that attribute.
     */
    @Nullable
    public static String getAttributeValueByApiName(@NonNull String attributeApiName) {
        Optimizely optimizely = getInstance();
        Context context = optimizely.getContext();
        if (context == null) {
            if (getState() != SdkState.STARTED) {
                logError("Optimizely.getValueForAttributeApiName(String, String) can only be used after starting Optimizely. To get a value before starting Optimizely, use Optimizely.getValueForAttributeApiName(String, String, Context).");
            }
            return null;
        }
        AttributesManager attributesManager = optimizely.getAttributeManager(context);
        return attributesManager.getValueForApiName(attributeApiName);
    }

    /**
     * Retrieves a custom attribute value from internal storage.
     *
     * @param attributeApiName The attribute name whose values you are trying to get
     * @param context          the context to use to get the attribute. Can be used before Optimizely.startOptimizely
     * @return The value set for that attribute.
     */
    @Nullable
    public static String getAttributeValueByApiNameWithContext(@NonNull String attributeApiName, @NonNull Context context) {
        AttributesManager attributesManager = getInstance().getAttributeManager(context);
        return attributesManager.getValueForApiName(attributeApiName, context);
    }

    /**
     * Sets a custom attribute value to local storage.
     * Optimizely.startOptimizely must be called before this.
     *
     * @param attributeValue The new value for the attribute.
     * @param attributeId    The attribute id
     * @return True if the attribute was successfully set.
     */
    public static boolean setAttributeValueById(@Nullable String attributeValue, @NonNull String attributeId) {
        Optimizely optimizely = getInstance();
        Context context = optimizely.getContext();
        // Returns false without storing anything while no context is set. Use the WithContext
        // variant before start.
        if (context == null) {
            if (getState() != SdkState.STARTED) {
                logError("Optimizely.setValueForAttributeId(String, String) can only be used after starting Optimizely. To set a value before starting Optimizely, use Optimizely.setValueForAttributeId(String, String, Context).");
            }
            return false;
        }
        AttributesManager attributesManager = optimizely.getAttributeManager(context);
        return attributesManager.setValueForAttributeId(attributeValue, attributeId);
    }

    /**
     * Sets a custom attribute value to local storage.
     *
     * @param attributeValue The new value for the attribute.
     * @param attributeId    The attribute id
     * @param context        The context to use to store the attribute. Can be used before Optimizely.startOptimizely
     * @return True if the attribute was successfully set.
     */
    public static boolean setAttributeValueWithContext(@Nullable String attributeValue, @NonNull String attributeId, @NonNull Context context) {
        AttributesManager attributesManager = getInstance().getAttributeManager(context);
        return attributesManager.setValueForAttributeId(attributeValue, attributeId, context);
    }

    /**
     * Sets a custom attribute value to local storage.
     * Optimizely.startOptimizely must be called before this.
     *
     * @param attributeValue   The new value for the attribute.
     * @param attributeApiName The attribute api name
     * @return True if the attribute was successfully set.
     */
    public static boolean setAttributeValueByApiName(@Nullable String attributeValue, @NonNull String attributeApiName) {
        Optimizely optimizely = getInstance();
        Context context = optimizely.getContext();
        if (context == null) {
            if (getState() != SdkState.STARTED) {
                logError("Optimizely.setValueForAttributeApiName(String, String) can only be used after starting Optimizely. To set a value before starting Optimizely, use Optimizely.setValueForAttributeApiName(String, String, Context).");
            }
            return false;
        }
        AttributesManager attributesManager = optimizely.getAttributeManager(context);
        return attributesManager.setValueForApiName(attributeValue, attributeApiName);
    }

    /**
     * Sets a custom attribute value to local storage.
     *
     * @param attributeValue   The new value for the attribute.
     * @param attributeApiName The attribute name
     * @param context          the context to use to store the attribute. Can be used before Optimizely.startOptimizely
     * @return True if the attribute was successfully set.
     */
    public static boolean setAttributeValueByApiNameWithContext(@Nullable String attributeValue, @NonNull String attributeApiName, @NonNull Context context) {
        AttributesManager attributesManager = getInstance().getAttributeManager(context);
        return attributesManager.setValueForApiName(attributeValue, attributeApiName, context);
    }

    /**
     * Forces the variation of an experiment for this user. Only has an effect in normal or preview
     * mode and before Optimizely has started (or while it is restarting).
     */
    public static void recordVariation(String variationId, String experimentId) {
        // Only in NORMAL or PREVIEW mode, and only before start or while restarting. Otherwise the
        // forced variation is silently dropped.
        if ((getInstance().runningMode == RunningMode.NORMAL || getInstance().runningMode == RunningMode.PREVIEW) &&
                (getInstance().state == SdkState.NOT_STARTED || getInstance().state == SdkState.RESTARTING)) {
            getInstance().experimentData.recordVariation(variationId, experimentId);
        }
    }

    /**
     * Gets a CodeBlock with the given branches.
     *
     * @param codeBlockName Unique ID of your codeblock for Optimizely.
     * @param branchNames   The names of the branches of the codeblock.
     */
    public static CodeBlock getCodeBlock(@NonNull String codeBlockName, @NonNull String... branchNames) {
        return getInstance().getCodeBlockManager().getCodeBlock(codeBlockName, branchNames);
    }

    /**
     * Gets the branch for the code block.
     *
     * @param codeBlockName The name of the code block
     * @return The branch for the code block.
     */
    @NonNull
    public static CodeBlockManager.CodeBlockBranch getCodeBranch(@NonNull String codeBlockName) {
        return getInstance().getCodeBlockManager().getCodeBranch(codeBlockName);
    }

    /**
     * Gets a string variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<String> getStringVariable(@NonNull String variableKey, @NonNull String defaultValue) {
        return getInstance().getVariableManager().getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a string variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<String> getStringVariableWithCallback(@NonNull String variableKey, @NonNull String defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<String> callback) {
        return getInstance().getVariableManager().getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a boolean variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Boolean> getBooleanVariable(@NonNull String variableKey, @NonNull Boolean defaultValue) {
        return getInstance().getVariableManager().getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a boolean variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Boolean> getBooleanVariableWithCallback(@NonNull String variableKey, @NonNull Boolean defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Boolean> callback) {
        return getInstance().getVariableManager().getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets an integer variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getIntegerVariable(@NonNull String variableKey, int defaultValue) {
        return getInstance().getVariableManager().getField(variableKey, defaultValue, null);
    }

    /**
     * Gets an integer variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getIntegerVariableWithCallback(@NonNull String variableKey, int defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Integer> callback) {
        return getInstance().getVariableManager().getField(variableKey, defaultValue, callback);
    }

    /**
     * Lets you force a sync of the data file which contains experiment and variation data.
     */
    public static void fetchDataFileSync() {
        getInstance().fetchDataFile(false);
    }

    /**
     * Lets you force an async fetching of the data file which contains experiment and variation data.
     */
    public static void fetchDataFileAsync() {
        getInstance().fetchDataFile(true);
    }

    /**
     * Sets whether or not Optimizely's uncaught exception handler is enabled.
     *
     * @param enableUncaughtExceptionHandler Whether or not to enable Optimizely's uncaught exception handler
     */
    public static void setUncaughtExceptionHandlerEnabled(boolean enableUncaughtExceptionHandler) {
        Optimizely.uncaughtExceptionHandlerEnabled = enableUncaughtExceptionHandler;
    }

    /**
     * Gets a float variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Float> getFloatVariable(@NonNull String variableKey, float defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a float variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Float> getFloatVariableWithCallback(@NonNull String variableKey, float defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Float> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets an integer alt variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getIntegerVariableAlt(@NonNull String variableKey, int defaultValue) {
        return getInstance().variableManager.getAltField(variableKey, defaultValue, null);
    }

    /**
     * Gets an integer alt variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getIntegerVariableAltWithCallback(@NonNull String variableKey, int defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Integer> callback) {
        return getInstance().variableManager.getAltField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a point variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Point> getPointVariable(@NonNull String variableKey, @NonNull Point defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a point variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Point> getPointVariableWithCallback(@NonNull String variableKey, @NonNull Point defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Point> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a rect variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Rect> getRectVariable(@NonNull String variableKey, @NonNull Rect defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a rect variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Rect> getRectVariableWithCallback(@NonNull String variableKey, @NonNull Rect defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Rect> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a string variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<String> getCachedStringVariable(@NonNull String variableKey, @NonNull String defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a string variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<String> getCachedStringVariableWithCallback(@NonNull String variableKey, @NonNull String defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<String> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a boolean variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Boolean> getCachedBooleanVariable(@NonNull String variableKey, @NonNull Boolean defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a boolean variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Boolean> getCachedBooleanVariableWithCallback(@NonNull String variableKey, @NonNull Boolean defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Boolean> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets an integer variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getCachedIntegerVariable(@NonNull String variableKey, int defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets an integer variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getCachedIntegerVariableWithCallback(@NonNull String variableKey, int defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Integer> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a float variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Float> getCachedFloatVariable(@NonNull String variableKey, float defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a float variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Float> getCachedFloatVariableWithCallback(@NonNull String variableKey, float defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Float> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets an integer alt variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getCachedIntegerVariableAlt(@NonNull String variableKey, int defaultValue) {
        return getInstance().variableManager.getAltField(variableKey, defaultValue, null);
    }

    /**
     * Gets an integer alt variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Integer> getCachedIntegerVariableAltWithCallback(@NonNull String variableKey, int defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Integer> callback) {
        return getInstance().variableManager.getAltField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a point variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Point> getCachedPointVariable(@NonNull String variableKey, @Nullable Point defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a point variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Point> getCachedPointVariableWithCallback(@NonNull String variableKey, @NonNull Point defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Point> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Gets a rect variable.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Rect> getCachedRectVariable(@NonNull String variableKey, @NonNull Rect defaultValue) {
        return getInstance().variableManager.getField(variableKey, defaultValue, null);
    }

    /**
     * Gets a rect variable with a callback.
     *
     * @param variableKey  The key of the variable
     * @param defaultValue The default value of the variable
     * @param callback     Callback for the variable (may be null)
     * @return A {@link OptimizelyFieldHolder} for the variable.
     */
    @NonNull
    public static OptimizelyFieldHolder<Rect> getCachedRectVariableWithCallback(@NonNull String variableKey, @NonNull Rect defaultValue,
            @Nullable OptimizelyFieldHolder.VariableCallback<Rect> callback) {
        return getInstance().variableManager.getField(variableKey, defaultValue, callback);
    }

    /**
     * Tracks a custom event for this user.
     *
     * @param description The campaign event name (as given in website)
     */
    public static void trackEvent(@Nullable String description) {
        // Edit mode forwards the event to the editor and still tracks it if the SDK counts as
        // started.
        if (description == null) {
            // Don't track events with no descriptions.
            return;
        }
        Optimizely optimizely = getInstance();
        if (optimizely.isEditMode() && optimizely.editorModule != null) {
            // send the track event notification
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "trackEvent");
            jsonObject.addProperty("description", description);

            optimizely.editorModule.sendObjectImmediate(jsonObject);
        }

        // isStarted() is also true during STARTING and RESTARTING, so events can be queued before
        // the data file has loaded.
        if (optimizely.isStarted() && optimizely.eventsManager != null) {
            EventsManager events = optimizely.getEventsManager();

            // Find the goal
            OptimizelyGoal goal = events.findGoal(description, EventsManager.EventType.CUSTOM_EVENT);
            // creates a new event intent.
            Intent intent = events.createCustomEventIntent(description, goal);
            if (intent != null) {
                getInstance().getContext().startService(intent);
            }

            // Call OptlyIoService to send events
            if (intent != null && !DeviceUtils.isRestricted(optimizely.getContext())) {
                Optimizely.flushAllEvents();
            }
        } else {
            optimizely.log(true, LOG_TAG, "Warning! Optimizely.trackEvent called before" +
                "Optimizely.startOptimizely. This event will not be tracked.");
        }
    }

    /**
     * Tracks a custom revenue event for this user.
     *
     * @param revenueAmount The value of this event
     */
    @Deprecated
    public static void trackRevenue(int revenueAmount) {
        // Passes a null description through to the revenue intent.
        trackRevenueWithDescription(revenueAmount, null);
    }

    /**
     * Tracks a custom revenue event for this user.
     *
     * @param revenueAmount      The value of this event
     * @param revenueDescription The campaign event name (as given in website)
     */
    public static void trackRevenueWithDescription(int revenueAmount, String revenueDescription) {
        Optimizely optimizely = getInstance();
        // Same flow as trackEvent but without goal lookup or the editor notice.
        if (optimizely.isStarted() && optimizely.eventsManager != null) {
            EventsManager events = optimizely.getEventsManager();
            Intent intent = events.createRevenueEventIntent(revenueAmount, revenueDescription);

            if (intent != null) {
                optimizely.getContext().startService(intent);
            }

            // Unless the device is restricted, call OptlyIoService to send events immediately
            if (intent != null && !DeviceUtils.isRestricted(optimizely.getContext())) {
                Optimizely.flushAllEvents();
            }
        } else {
            optimizely.log(true, LOG_TAG, "Warning! Optimizely.trackRevenue called before" +
                "Optimizely.startOptimizely. This event will not be tracked.");
        }
    }

    /**
     * Stores user data for targeted experiments
     *
     * @param key   The key of the user data
     * @param value The value for the key
     */
    public static void setUserData(@NonNull String key, @Nullable String value) {
        Optimizely optimizely = getInstance();
        if (optimizely.experimentData != null) {
            optimizely.experimentData.setUserData(key, value);
        }
    }

    /**
     * Activates a manual activation experiment programmatically
     *
     * @param experimentId The experiment ID of the experiment you want to activate
     * @return true if the experiment was activated (always true in edit mode)
     */
    public static boolean activateManualExperiment(@Nullable String experimentId) {
        // Returns true in EDIT mode without activating anything. A STOPPED SDK only logs and still
        // goes through every check below.
        boolean success = true;
        Optimizely optimizely = getInstance();
        if (optimizely.runningMode == RunningMode.EDIT) {
            return success;
        }

        optimizely.log(false, LOG_TAG, "Attempting to manually activate experiment: " + experimentId);

        if (optimizely.state == SdkState.NOT_STARTED) {
            optimizely.log(true, LOG_TAG, "Optimizely.activateManualExperiment(...) needs to be called after Optimizely.startOptimizely(...)");
            success = false;
        } else {
            if (optimizely.state == SdkState.STOPPED) {
                optimizely.log(false, LOG_TAG, "Optimizely has stopped and cannot manually activate the experiment");
            }
            if (experimentId == null) {
                optimizely.log(true, LOG_TAG, "Could not activate an experiment with id: " + experimentId + ". It is not a valid experiment id");
                success = false;
            } else {
                Map<String, OptimizelyExperiment> experiments = optimizely.experimentData.getExperimentsById();
                OptimizelyExperiment experiment = experiments.get(experimentId);
                if (experiment == null) {
                    optimizely.log(true, LOG_TAG, "Could not activate experiment: " + experimentId + ". It could not be found in your data file");
                    success = false;
                } else if (!experiment.isActive()) {
                    optimizely.log(true, LOG_TAG, "Could not activate experiment: " + experimentId + ". It has not been started. Please visit the Optimizely editor to start your experiment");
                    success = false;
                } else if (!experiment.isManual()) {
                    optimizely.log(true, LOG_TAG, "Could not activate experiment: " + experimentId + ". It is not a manual activation experiment");
                    success = false;
                } else if (!experiment.getState().equals("ExperimentStatePending")) {
                    optimizely.log(false, LOG_TAG, "Could not activate experiment: %s. Expected it to be %s but was %s", experimentId, "ExperimentStatePending", experiment.getState());
                    success = false;
                } else if (optimizely.experimentData.canActivate(experiment)) {
                    optimizely.experimentData.activateExperiment(experiment);
                    ConnectionManager.notifyActivated(experiment, optimizely);
                } else {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Activates all manual experiments programmatically
     *
     * @return returns true if Optimizely is enabled and all manual experiments are activated
     */
    public static boolean activateAllManualExperiments() {
        boolean success = true;
        Optimizely optimizely = getInstance();
        if (optimizely.runningMode == RunningMode.EDIT) {
            return success;
        }

        optimizely.log(false, LOG_TAG, "Attempting to manually activate all manual experiments");

        if (optimizely.state == SdkState.NOT_STARTED) {
            optimizely.log(true, LOG_TAG, "Optimizely.activateAllManualExperiments() needs to be called after Optimizely.startOptimizely(...)");
            success = false;
        } else {
            success = true;
            Map<String, OptimizelyExperiment> experiments = optimizely.experimentData.getExperimentsById();
            // Experiments are visited in the map's iteration order, so which ones are skipped
            // after a failure depends on that order.
            for (OptimizelyExperiment experiment : experiments.values()) {
                if (experiment != null && experiment.isManual()) {
                    // Once an activation fails, the remaining manual experiments are not activated.
                    success = success && activateManualExperiment(experiment.getExperimentId());
                }
            }
        }

        return success;
    }

    /**
     * Triggers a reload of the data file. Should be used rarely.
     */
    public static void reloadExperiments() {
        Optimizely optimizely = getInstance();
        if (optimizely.experimentData != null) {
            optimizely.experimentData.reloadData();
        }
    }

    /**
     * Same as {@link #reloadExperiments()}.
     */
    public static void refreshExperiments() {
        reloadExperiments();
    }

    /**
     * Sets whether to reload experiments when the app comes back to the foreground.
     *
     * @param shouldReloadExperimentsOnForegrounding Whether to reload experiments upon coming back to the foreground
     */
    public static void setReloadOnForeground(boolean shouldReloadExperimentsOnForegrounding) {
        Optimizely optimizely = getInstance();
        optimizely.reloadOnForeground = shouldReloadExperimentsOnForegrounding;
    }

    public static void addListener(@NonNull IntegrationListener listener) {
        Optimizely optimizely = getInstance();
        IntegrationManager integrationManager = optimizely.integrationManager;
        integrationManager.addListener(listener);
    }

    public static void removeListener(@NonNull IntegrationListener listener) {
        Optimizely optimizely = getInstance();
        IntegrationManager integrationManager = optimizely.integrationManager;
        integrationManager.removeListener(listener);
    }

    public static void registerPlugin(@Nullable OptimizelyPlugin plugin) {
        if (plugin == null) {
            return;
        }
        PluginRegistry registry = Optimizely.getInstance().getPluginRegistry();
        // The second argument is true only while the SDK has not started.
        registry.register(plugin, !Optimizely.getInstance().isStarted());
    }

    public static void registerPluginWithConfig(@Nullable OptimizelyPlugin plugin, @Nullable JSONObject config) {
        if (plugin == null) {
            return;
        }
        PluginRegistry registry = Optimizely.getInstance().getPluginRegistry();
        registry.register(plugin.getIntegrationName(), config);
    }

    public static String getSdkVersion() {
        return SdkVersion.getUserAgent();
    }

    public static void disableKillSwitch() {
        Optimizely optimizely = getInstance();
        optimizely.killSwitchDisabled = true;
    }

    /**
     * Register modules in a selective module build.
     * @param clazz the module classes to be activated.
     */
    public static void registerModules(Class... clazz) {
        PluginLoaderTask.addClassesToScan(clazz);
    }

    /**
     * Tracks a view goal.
     * @param id the id of the view goal to track.
     */
    public static void trackViewGoal(@Nullable String id) {
        Optimizely optimizely = getInstance();
        if (!getState().equals(SdkState.STARTED)) {
            optimizely.log(false, LOG_TAG, "Trying to track view goal before starting optimizely.");
        } else {
            ViewModule viewModule = optimizely.getViewModule();
            if (viewModule != null) {
                viewModule.trackViewGoal(id);
            } else {
                optimizely.log(false, LOG_TAG, "Are you using selective modules? Tried to track View goal without editor and view modules included.");
            }
        }
    }

    /**
     * Prints a message to the log regardless of the log configuration.
     *
     * @param logString the message to log
     */
    private static void logError(String logString) {
        Log.e(LOG_TAG, logString);
        // Under Robolectric, android.util.Log output is not reliably visible, so the message is
        // also sent to java.util.logging.
        if (isRobolectric()) {
            LOGGER.log(Level.SEVERE, logString);
        }
    }

    private static void logDebug(String logString) {
        Log.d(LOG_TAG, logString);
        if (isRobolectric()) {
            LOGGER.log(Level.INFO, logString);
        }
    }

    /**
     * Used for determining if we're running under unit test.
     *
     * @return Whether we're running in robolectric right now
     */
    static boolean isRobolectric() {
        if (robolectricChecked) {
            return robolectricDetected;
        } else {
            try {
                Class.forName("org.robolectric.Robolectric", false, ClassLoader.getSystemClassLoader());
                robolectricDetected = true;
            } catch (ClassNotFoundException e) {
                robolectricDetected = false;
            }
            robolectricChecked = true;
            return robolectricDetected;
        }
    }

    public static boolean isAppInForeground() {
        Optimizely optimizely = getInstance();
        return optimizely.appInForeground;
    }

    /**
     * A refresh is scheduled only on a background-to-foreground transition. The field is updated
     * after the check so the check sees the old value, and repeated true calls do not stack
     * timers.
     */
    public static void setAppInForeground(boolean appInForeground) {
        Optimizely optimizely = getInstance();
        if (!optimizely.appInForeground && appInForeground) {
            optimizely.scheduleDataFileRefresh();
        }
        optimizely.appInForeground = appInForeground;
    }

    /**
     * Removes all stored user data and the user ID.
     *
     * @param userContext The context to use, must be called before startOptimizely
     */
    public static void resetUserBucketing(@NonNull Context userContext) {
        // Works only before start. It borrows the given context for the calls below, then clears
        // it again. That keeps the context-based static getters reporting "not started" and
        // returning empty or null.
        if (Optimizely.getState() == SdkState.NOT_STARTED) {
            getInstance().context = userContext;
            KeyValueStore opPerUserStore = KeyValueStoreFactory.create(userContext);
            opPerUserStore.clear();
            // Clears the cache held by the data manager as well as the per-user store, so no
            // earlier bucketing is left behind.
            getInstance().getExperimentData().clearCache();
            // delete the saved UUID.
            getInstance().userId = null;
            opPerUserStore.remove(USER_ID_KEY);

            // Clear the context again.
            getInstance().context = null;
        } else {
            getInstance().log(true, LOG_TAG, "Optimizely.resetUserBucketing() needs to be called " +
                "before Optimizely.startOptimizelyWithAPIToken(...)");
        }
    }

    public static void setPpid(@NonNull Context context, @Nullable String userId) {
        getInstance().storePpid(context, userId);
    }

    @NonNull
    public static String getUserId(@NonNull Context context) {
        Optimizely optimizely = Optimizely.getInstance();
        return optimizely.resolveUserId(context);
    }

    public static void setUniversalUserId(@NonNull Context context, @Nullable String universalUserId) {
        Optimizely.getInstance().storePpid(context, universalUserId);
    }

    @Nullable
    public static String getPpid(@NonNull Context context) {
        Optimizely optimizely = Optimizely.getInstance();
        return optimizely.readPpid(context);
    }

    /**
     * Returns the randomly generated ID for the user
     *
     * @param context Context
     * @return The randomly generated universal user ID
     */
    @NonNull
    public static String getUserRandomId(@NonNull Context context) {
        Optimizely optimizely = Optimizely.getInstance();
        return optimizely.readOrCreateUserId(context);
    }

    public static void setOptimizelyId(@NonNull String id, View view) {
        ViewModule viewModule = Optimizely.getInstance().viewModule;
        if (viewModule != null) {
            viewModule.setOptimizelyId(id, view);
        }
    }

    @NonNull
    public static JSONArray getAudiences() {
        JSONArray jsonArray = new JSONArray();

        // Reads instance directly, so an unstarted SDK yields an empty array without creating the
        // singleton.
        if (instance != null && instance.state == SdkState.STARTED) {
            //noinspection unchecked
            Map<String, Object> audiences = (Map) instance.getExperimentData().getAudiences();
            // Each audience value is treated as a Map holding "name" and "conditions". An entry
            // that fails JSON conversion is logged and left out, and the remaining entries are
            // still added.
            for (Map.Entry<String, Object> entry : audiences.entrySet()) {
                try {
                    JSONObject audience_item = new JSONObject();
                    audience_item.put("audience_id", entry.getKey());
                    audience_item.put("name", ((Map) entry.getValue()).get("name"));
                    audience_item.put("conditions", ((Map) entry.getValue()).get("conditions"));
                    jsonArray.put(audience_item);
                } catch (JSONException e) {
                    instance.log(true, LOG_TAG, "Error putting Object into audience. Error: %s", e.getLocalizedMessage());
                }
            }
        }
        return jsonArray;
    }

    /**
     * Returns false while no AudienceEvaluator exists, which is until configure runs on start.
     */
    public static boolean isAudienceMatched(@NonNull String audienceID) {
        //noinspection unchecked
        Map<String, Object> audiences = (Map) Optimizely.getInstance().getExperimentData().getAudiences();
        AudienceEvaluator audienceEvaluator = Optimizely.getInstance().getAudienceManager();
        boolean matches = false;
        if (audienceEvaluator != null) {
            matches = Optimizely.getInstance().getAudienceManager().matchesAudience(audienceID, audiences);
        }
        return matches;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /**
     * Not STARTED completes the result with false at once. A synchronous fetch completes it with
     * true once fetchDataFile returns. An async fetch leaves completion to the data manager, so
     * callers must wait on the result.
     */
    public FutureResult<Void> fetchDataFile(boolean fetchAsync) {
        FutureResult<Void> result = new FutureResult<>();
        if (!getState().equals(SdkState.STARTED)) {
            Log.e(LOG_TAG, "Tried to fetch new data file before Optimizely was started.");
            result.complete(false, null);
        } else {
            getInstance().getExperimentData().fetchDataFile(result, null, !fetchAsync);
            if (!fetchAsync) {
                result.complete(true, null);
            }
        }

        return result;
    }

    /**
     * Gets the code block manager for this Optimizely instance.
     */
    @NonNull
    public CodeBlockManager getCodeBlockManager() {
        return codeBlockManager;
    }

    /**
     * Gets the variable manager for this Optimizely instance.
     */
    @NonNull
    public VariableManager getVariableManager() {
        return variableManager;
    }

    /**
     * The component prefix goes only into the report sent to the error reporter. Reports and
     * metrics are sent only while isStarted(), while the local log line is attempted in every
     * state. formatString and args must match, or String.format throws before anything is
     * reported.
     */
    public void reportException(boolean wasFatal, @NonNull String component, @NonNull String exceptionClass, @NonNull String formatString, @NonNull Object... args) {
        String reportMessage = String.format("[%1$s] %2$s", component, String.format(formatString, args));
        if (isStarted()) {
            if (errorReporter != null) {
                Intent errorIntent = errorReporter.createErrorIntent(exceptionClass, reportMessage, wasFatal);
                if (errorIntent != null) {
                    context.startService(errorIntent);
                }
            }

            // The ERROR_OCCURRED metric is sent only in NORMAL mode. The error intent itself is
            // sent in every started mode.
            if (runningMode == RunningMode.NORMAL) {
                Intent errorOccurred = intentFactory.createMetricIntent(TimeSeriesEventsManager.Metric.ERROR_OCCURRED);
                if (errorOccurred != null) {
                    context.startService(errorOccurred);
                }
            }
        }

        log(true, component, "(ERROR) " + formatString, args);
    }

    /**
     * Unlike log, this writes to the log buffer whenever one is set, whatever the verbose setting.
     */
    public void logMessage(@NonNull String component, @NonNull String formatString, @NonNull Object... args) {
        String reportMessage = String.format(formatString, args);

        if (logListener != null) {
            logListener.write(String.format("[%s] %s", component, reportMessage));
        }

        log(false, component, formatString, args);
    }

    public void logVerbose(@NonNull String component, @NonNull String formatString, @NonNull Object... args) {
        log(false, component, formatString, args);
    }

    /**
     * Writes nothing unless verboseLogging is on or the mode is PREVIEW; this applies to errors
     * too. Messages that must always appear go through logError directly.
     */
    public void log(boolean isError, @NonNull String component, @NonNull String formatString, @NonNull Object... args) {
        if (verboseLogging || getInstance().getRunningMode() == RunningMode.PREVIEW) {
            String debugString = String.format("[%1$s] %2$s", component, String.format(formatString, args));
            if (isError) {
                logError(debugString);
                if (logListener != null) {
                    logListener.writeError(debugString);
                }
            } else {
                logDebug(debugString);
            }
        }
    }

    /**
     * Starts the SDK once; returns true without doing anything if it is already past NOT_STARTED
     * and not RESTARTING. On a fresh start the order is: load the modules, link them, configure,
     * register for lifecycle callbacks, then fetch the data file. STARTED is set later, in
     * onDataFileLoaded, not here. On RESTARTING the modules are reused, the data is reloaded and
     * the state goes straight back to STARTED. The application and context are stored before the
     * API check, so they stay set even when the check fails.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected boolean initialize(@NonNull String apiToken, @NonNull final Application application, boolean downloadOnMainThread) {
        this.application = application;
        this.context = application;

        // Fails on API levels below 14. Application.registerActivityLifecycleCallbacks, used
        // below, requires API 14.
        if (!isApiSupported()) {
            Log.e(LOG_TAG, "Not initializing OptimizelySDK as this " +
                "Android API Version is not supported.");
            return false;
        } else if (state != SdkState.NOT_STARTED && state != SdkState.RESTARTING) {
            return true;
        }

        /**
         * Validate the Optimizely token; it has two parts separated by ~, the second being the project ID
         */
        String[] components = apiToken.split(TOKEN_SEPARATOR);

        if (!validateToken(components)) {
            return false;
        }

        this.apiToken = apiToken;
        this.projectId = components[1];

        // Store the verbose logging setting and the project ID.
        KeyValueStoreFactory.create(context).putBoolean(VERBOSE_LOGGING_KEY, verboseLogging);
        KeyValueStoreFactory.create(context).putString(PROJECT_ID_KEY, projectId);

        // loadViewModule and loadEditorModule must run before linkModules, which needs both fields
        // set. Both must also run before configure, which passes the HTTP client and
        // showFloatingButton to whichever modules loaded.
        if (state != SdkState.RESTARTING) {
            loadViewModule();
            loadEditorModule();
            // share instances
            linkModules();
            // initialize the HTTP client and event store.
            configure();
        }

        // In preview mode, you should always replay any settings.
        if (runningMode == RunningMode.PREVIEW && editorModule != null) {
            editorModule.replayPreviewSettings();
        }

        // RESTARTING skips lifecycle registration, crash reporting, the kill switch and the
        // scheduling of the I/O service, because the first start already did them.
        if (state == SdkState.RESTARTING) {
            // Reload the experiment data.
            experimentData.reloadData();

            if (runningMode == RunningMode.EDIT && editorModule != null) {
                editorModule.setupEditMode();
            } else if (runningMode == RunningMode.PREVIEW && editorModule != null) {
                editorModule.setupPreviewMode();
            }
            // Set the state back to started.
            state = SdkState.STARTED;
            return true;
        } else {
            state = SdkState.STARTING;
        }

        /**
         * Registering for activity lifecycle calls
         */
        lifecycleCallbacks = new ActivityLifecycleHandler(this, editorModule, viewModule);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        /**
         * Crash reporting
         */
        if (!DeviceUtils.isRestricted(application)) {
            // Skipped on restricted devices. A restart does not register again.
            CrashReporter.register(getProjectId(), SdkVersion.getUserAgent(), this);
        }

        // In EDIT mode no plugins are loaded and no data file is fetched here, so the state stays
        // STARTING as far as this method goes.
        if (runningMode == RunningMode.EDIT && editorModule != null) {
            editorModule.setupEditMode();
        } else {
            if (runningMode == RunningMode.PREVIEW && editorModule != null) {
                editorModule.setupPreviewMode();
            } else {
                // Start the app normally.
                new PluginLoaderTask(this).setLoadPlugins(true).executeOnExecutor(ExecutorProvider.getExecutor());
            }

            // Not run in EDIT mode.
            Optimizely optimizely = getInstance();
            if (optimizely.experimentData.shouldResetUserId()) {
                optimizely.userId = null;
                KeyValueStoreFactory.create(getContext()).remove(USER_ID_KEY);
            }

            // Schedule periodic data file downloads.
            scheduleDataFileRefresh();

            // Boxed start time, captured for the closure below. In NORMAL mode it measures how
            // long the data file took to arrive.
            final Long timeStarted = System.currentTimeMillis();

            // check the kill switch before downloading the data file
            if (!killSwitchDisabled && !KillSwitchChecker.checkKillSwitch(this)) {
                this.log(false, LOG_TAG, "Start was cancelled by action endpoint check");
                this.stop();
                integrationManager.notifyError("Optimizely start was cancelled by the kill switch");
                return false;
            }

            // Leaves the state NOT_STARTED rather than STOPPED, so a later initialize call gets
            // past the early return above and tries again.
            if (DeviceUtils.hasRecentCrash(this, new CrashCallback(this))) {
                this.stop();
                state = SdkState.NOT_STARTED;
                log(true, LOG_TAG, "Optimizely is disabled for this version on this device because of a crash.");
                return false;
            }

            // In preview mode, always download on the calling thread.
            if (runningMode == RunningMode.PREVIEW) {
                // Overrides the caller's choice, so even startOptimizelyWithCallback downloads on
                // the calling thread in PREVIEW.
                downloadOnMainThread = true;
            }

            // The same result object is handed to both fetches. onError blocks on it to learn
            // whether the local copy loaded, so a failed download can still start from cached
            // data.
            final FutureResult<Void> loadedLocalDataFile = new FutureResult<>();
            getExperimentData().fetchDataFile(loadedLocalDataFile, downloadOnMainThread);
            getExperimentData().fetchDataFile(loadedLocalDataFile, new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    if (runningMode == RunningMode.NORMAL) {
                        long delta = System.currentTimeMillis() - timeStarted;
                        Intent waited = getIntentFactory().createTimedMetricIntent(TimeSeriesEventsManager.Metric.WAIT_FOR_DATA_FILE, delta);
                        if (waited != null) {
                            context.startService(waited);
                        }
                    }
                    onDataFileLoaded(true);
                }

                @Override
                public void onError(int errorCode) {
                    // Blocks until loadedLocalDataFile is completed by the first fetch.
                    boolean gotLocalData = loadedLocalDataFile.waitForSuccess();
                    // Error code 3585 counts as a failure even when local data was loaded.
                    onDataFileLoaded(gotLocalData && errorCode != 3585);
                }
            }, downloadOnMainThread);
        }

        /**
         * Start the sync service that flushes events.
         */
        this.context.startService(OptlyIoService.getScheduleIntent(this.context));
        this.log(false, LOG_TAG, "Scheduled Optly I/O service");

        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void loadViewModule() {
        // Conditionally load ViewModule if available
        AsyncTask<Void, Void, Void> viewLoad = new PluginLoaderTask(this).setLoadViewModule(true).executeOnExecutor(ExecutorProvider.getExecutor());
        try {
            viewLoad.get();
        } catch (InterruptedException | ExecutionException e) {
            log(false, LOG_TAG, "Unable to load view module");
        }

        // viewModule is set by the loader task when the module is present. It stays null in builds
        // without it.
        if (viewModule != null) {
            listenerRegistry.register(viewModule);
            experimentData.setViewModule(viewModule);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void loadEditorModule() {
        // Conditionally load EditorModule if available
        AsyncTask<Void, Void, Void> editorLoad = new PluginLoaderTask(this).setLoadEditorModule(true).executeOnExecutor(ExecutorProvider.getExecutor());
        try {
            editorLoad.get();
        } catch (InterruptedException | ExecutionException e) {
            log(false, LOG_TAG, "Unable to load editor module");
        }

        if (editorModule != null) {
            codeBlockManager.setEditorModule(editorModule);
            variableManager.setEditorModule(editorModule);
            listenerRegistry.register(editorModule);
            editorModule.start();
        }
    }

    /**
     * When both editor and view modules are available, share instances so that each one
     * knows the other. If only one is available, then this does nothing.
     */
    void linkModules() {
        if (editorModule != null && viewModule != null) {
            viewModule.setEditorModule(editorModule);
            editorModule.setViewModule(viewModule);
        }
    }

    /**
     * Called once a data file outcome is known. It reaches STARTED only when a file loaded and it
     * contains a running experiment. With a file but no running experiments, the state stays
     * STARTING and plugins are never started. With no file, the SDK is stopped after one more
     * fetch is queued.
     */
    void onDataFileLoaded(boolean gotDataFile) {
        experimentData.setLoading(false);
        if (gotDataFile) {
            // Check if there is something to participate
            if (!experimentData.hasRunningExperiments()) {
                if (runningMode == RunningMode.NORMAL) {
                    Intent checked = intentFactory.createMetricIntent(TimeSeriesEventsManager.Metric.NO_RUNNING_EXP);
                    if (checked != null) {
                        context.startService(checked);
                    }
                }

                String msg = "Optimizely is not starting because there are no running experiments.";
                logVerbose(LOG_TAG, msg);
                integrationManager.notifyError(msg);
                if (!this.verboseLogging) {
                    this.showVerboseHint();
                }
            } else {
                /* Set service state started. */
                state = SdkState.STARTED;

                logVerbose(LOG_TAG, "Optimizely SDK version " + SdkVersion.getUserAgent() + " started");
                logVerbose(LOG_TAG, String.format("Running in %s mode.", runningMode));
                if (!this.verboseLogging) {
                    logVerbose(LOG_TAG, "Set verboseLogging(true) to see debug output");
                }

                if (runningMode == RunningMode.NORMAL) {
                    // Report good.
                    Intent started = intentFactory.createMetricIntent(TimeSeriesEventsManager.Metric.START_SUCCESS);
                    if (started != null) {
                        context.startService(started);
                    }
                }

                // Send plugin start notifications.
                integrationManager.notifyStart();
                pluginRegistry.start();
                pluginRegistry.activate();
            }
        } else {
            // Report error.
            if (runningMode == RunningMode.NORMAL) {
                Intent reportError = intentFactory.createMetricIntent(TimeSeriesEventsManager.Metric.START_FAILED);
                if (reportError != null) {
                    context.startService(reportError);
                }
            }

            String msg = "Optimizely failed to start because it could not download the data file.";
            log(true, LOG_TAG, msg);

            // Send error notification.
            integrationManager.notifyError(msg);
            if (!this.verboseLogging) {
                this.showVerboseHint();
            }

            // Make another attempt to download the data file
            experimentData.fetchDataFile((ResultCallback) null, false);
            this.stop();
        }
    }

    private void showVerboseHint() {
        log(true, LOG_TAG, "Set verboseLogging(true) to see debug output");
    }

    /**
     * Any failure while reading the SDK level is treated as unsupported.
     */
    private boolean isApiSupported() {
        try {
            return Build.VERSION.SDK_INT >= MIN_API_LEVEL;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops the SDK from listening for activity triggers
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void stop() {
        // Marks the SDK STOPPED, unregisters the lifecycle callbacks and drops every pending timer
        // task, including the data file refresh. scheduleDataFileRefresh posts nothing afterwards,
        // because it checks for STOPPED.
        state = SdkState.STOPPED;
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Rejects any token that does not split into exactly two parts.
     */
    private boolean validateToken(@NonNull String[] tokenComponents) {
        if (tokenComponents.length != 2) {
            logVerbose(LOG_TAG, "Invalid Optimizely API Token");
            return false;
        }
        return true;
    }

    /**
     * Runs only on a fresh start, after the modules are loaded. A client already given through
     * setHttpClient is kept instead of building a new one.
     */
    void configure() {
        if (this.httpClient == null) {
            this.httpClient = new OkHttpClient.Builder()
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                .build();
        }

        // If network dumping was requested, add the interceptor to the client.
        if (this.dumpInterceptor != null) {
            KeyValueStoreFactory.create(context).putBoolean(DUMP_NETWORK_KEY, true);
            this.httpClient = httpClient.newBuilder()
                .addInterceptor(dumpInterceptor).build();
        }

        // Replaces any eventStore and intentFactory built by the Context constructor.
        // eventsManager and errorReporter exist only from here on, which is why the tracking
        // methods check eventsManager for null.
        this.eventStore = new EventStore(this);
        this.fileDownloader = new FileDownloader(this);
        this.intentFactory = new TimeSeriesEventsManager(this, eventStore);
        this.eventsManager = new EventsManager(this, eventStore);
        this.errorReporter = new ErrorReporter(this, eventStore);

        if (editorModule != null) {
            editorModule.initialize(showFloatingButton);
        }

        if (viewModule != null) {
            viewModule.initialize(this.httpClient);
        }

        // Replaces any AttributesManager created earlier by getAttributeManager(Context) before
        // start. From here on it uses the store of the application context.
        this.attributeManager = new AttributesManager(this, KeyValueStoreFactory.create(getContext()), getSettings());
        this.audienceManager = new AudienceEvaluator(this, new DataStore(this));

        // Read only here, so setUncaughtExceptionHandlerEnabled has an effect only when called
        // before start.
        if (uncaughtExceptionHandlerEnabled) {
            ExceptionFormatter.install(this);
        }
    }

    /**
     * Schedules a data file download after the download interval on the main thread.
     */
    private void scheduleDataFileRefresh() {
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        if (dataFileDownloadInterval > 0 && !getInstance().getState().equals(SdkState.STOPPED)) {
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Outside NORMAL mode the runnable neither downloads nor reposts itself, so
                    // refreshes end after one tick.
                    if (Optimizely.getRunningMode() == RunningMode.NORMAL) {
                        log(false, "Optimizely Network Timer", "Downloading data file from CDN");
                        getExperimentData().fetchDataFile((ResultCallback) null, false);

                        // Reposts itself only while the app is in the foreground. Clearing all
                        // callbacks first leaves a single pending refresh, even if
                        // setAppInForeground posted others. setAppInForeground restarts the cycle
                        // on the next return to the foreground.
                        if (Optimizely.isAppInForeground()) {
                            timerHandler.removeCallbacksAndMessages(null);
                            timerHandler.postDelayed(this, dataFileDownloadInterval);
                        }
                    }
                }
            }, dataFileDownloadInterval);
        }
    }

    /**
     * Sends pending events in the background.
     */
    public void flushPendingData() {
        // Don't send pending data if user chose manual flush
        // Or if Optimizely has been stopped
        if (!automaticEventSending || getState().equals(SdkState.STOPPED)) {
            return;
        }

        Context context = getContext();
        context.startService(OptlyIoService.getFlushTsEventsIntent(context));
        context.startService(OptlyIoService.getFlushLogsIntent(context));

        if (getRunningMode() == RunningMode.NORMAL) {
            context.startService(OptlyIoService.getFlushEventsIntent(context));

            // Reloads only while appInForeground is false and reloadOnForeground is on, and only
            // in NORMAL mode.
            if (!appInForeground && reloadOnForeground) {
                reloadExperiments();
            }
        }
    }

    @NonNull
    public String getProjectId() {
        // Before initialize sets projectId, this logs an error and returns a placeholder instead
        // of null.
        if (projectId == null) {
            log(true, LOG_TAG, "Tried to access project ID while " +
                "Optimizely was not initialized. Returning dummy id");
            return "";
        }
        return projectId;
    }

    @NonNull
    public String getApiToken() {
        // Same fallback as getProjectId, for the API token.
        if (apiToken == null) {
            log(true, LOG_TAG, "Tried to access API token while " +
                "Optimizely was not initialized. Returning dummy token");
            return "";
        }
        return apiToken;
    }

    @NonNull
    public ConnectionManager getExperimentData() {
        return experimentData;
    }

    public void setExperimentData(@NonNull ConnectionManager data) {
        this.experimentData = data;
    }

    @NonNull
    public TimeSeriesEventsManager getIntentFactory() {
        return intentFactory;
    }

    @NonNull
    public EventsManager getEventsManager() {
        return eventsManager;
    }

    public void setEventsManager(@NonNull EventsManager eventsManager) {
        this.eventsManager = eventsManager;
    }

    /**
     * For adding plugin event listeners.
     * @return the IntegrationManager instance for this SDK.
     */
    @NonNull
    public IntegrationManager getIntegrationManager() {
        return integrationManager;
    }

    @NonNull
    public EventStore getEventStore() {
        return eventStore;
    }

    /**
     * Resolves the user ID: the cached ID, else the PPID, else the stored random ID.
     *
     * @param context the context to read the stored IDs with
     * @return the user ID, or null if the context is null
     */
    @NonNull
    public String resolveUserId(@NonNull Context context) {
        String uuid;
        if (context == null) {
            this.log(true, "User ID", "Context can't be null.");
            return null;
        } else if (this.userId != null) {
            uuid = userId;
        } else {
            // call the PPID to see if client has set it
            uuid = this.readPpid(context);
            if (uuid == null) {
                uuid = this.readOrCreateUserId(context);
            }
            userId = uuid;
        }
        return uuid;
    }

    @Nullable
    public String readPpid(Context context) {
        String uuid = null;
        if (context == null) {
            this.log(true, "PPID", "Context can't be null.");
        } else {
            KeyValueStore opPerUserStore = KeyValueStoreFactory.create(context);
            uuid = opPerUserStore.getString(PPID_KEY, (String) null);
        }
        return uuid;
    }

    /**
     * Also overwrites the cached userId. A null ppid clears the cache, so the next resolveUserId
     * falls back to the random ID.
     */
    private void storePpid(@NonNull Context context, @Nullable String ppid) {
        if (context == null) {
            this.log(true, "PPID", "Context can't be null.");
        } else {
            this.userId = ppid;
            KeyValueStore opPerUserStore = KeyValueStoreFactory.create(context);
            if (ppid == null) {
                opPerUserStore.remove(PPID_KEY);
            } else {
                opPerUserStore.putString(PPID_KEY, ppid);
            }
        }
    }

    /**
     * All users of an app are identified by an identifier stored in local user prefs
     *
     * @return a uuid you can use to identify the user
     */
    @Nullable
    public String readOrCreateUserId(Context context) {
        String userId = null;
        if (context == null) {
            this.log(true, "User ID", "Context can't be null.");
        } else {
            KeyValueStore opPerUserStore = KeyValueStoreFactory.create(context);
            userId = opPerUserStore.getString(USER_ID_KEY, (String) null);

            if (userId == null) {
                // generate UUID and store it
                userId = UUID.randomUUID().toString();
                opPerUserStore.putString(USER_ID_KEY, userId);
            }
        }
        return userId;
    }

    @NonNull
    public AttributesManager getAttributeManager(@NonNull Context context) {
        // Created lazily from the given context's store so attributes can be read or written
        // before start.
        if (attributeManager == null) {
            attributeManager = new AttributesManager(this, KeyValueStoreFactory.create(context), getSettings());
        }
        return attributeManager;
    }

    @NonNull
    public SegmentsManager getSettings() {
        // Created lazily and shared with every AttributesManager built afterwards.
        if (settings == null) {
            settings = new SegmentsManager(this);
        }
        return settings;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public Boolean isEditMode() {
        return runningMode == RunningMode.EDIT;
    }

    @NonNull
    public Boolean isPreviewMode() {
        return runningMode == RunningMode.PREVIEW;
    }

    /**
     * Determines whether the editor can be invoked by gesture.
     *
     * @return whether the edit gesture is enabled and the device is not restricted
     */
    public boolean isEditGestureActive() {
        // Always false on a restricted device, whatever the setting.
        return editGestureEnabled && !DeviceUtils.isRestricted(getContext());
    }

    /**
     * Sets whether the editor can be invoked by gesture.
     *
     * @param editGestureEnabled Whether the edit gesture should be enabled
     */
    public static void setEditGestureEnabled(boolean editGestureEnabled) {
        getInstance().editGestureEnabled = editGestureEnabled;
    }

    /**
     * Determines whether Optimizely will track visual experiments.
     *
     * @return Whether we're tracking visual experiments.
     */
    public boolean isVisualExperimentsEnabled() {
        return visualExperimentsEnabled;
    }

    /**
     * Sets whether Optimizely will track visual experiments.
     *
     * @param visualExperimentsEnabled Whether or not to enable visual experiments
     */
    public static void setVisualExperimentsEnabled(boolean visualExperimentsEnabled) {
        getInstance().visualExperimentsEnabled = visualExperimentsEnabled;
    }

    /**
     * Determines whether Optimizely will record events to the database.
     *
     * @return Whether events will be recorded to the database.
     */
    public boolean isEventRecordingEnabled() {
        return eventRecordingEnabled;
    }

    /**
     * Sets whether Optimizely will record events to the database.
     *
     * @param eventRecordingEnabled Whether events will be recorded to the database.
     */
    public static void setEventRecordingEnabled(boolean eventRecordingEnabled) {
        getInstance().eventRecordingEnabled = eventRecordingEnabled;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public static void setNetworkTimeout(int networkTimeout) {
        getInstance().networkTimeout = networkTimeout;
    }

    @NonNull
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Gets the application if available. May return null.
     * @return The application object.
     */
    @Nullable
    public Application getApplication() {
        return application;
    }

    /**
     * True in STARTING, STARTED and RESTARTING; false only when NOT_STARTED or STOPPED.
     */
    public boolean isStarted() {
        return !(state == Optimizely.SdkState.NOT_STARTED || state == Optimizely.SdkState.STOPPED);
    }

    @NonNull
    public FileDownloader getFileDownloader() {
        return fileDownloader;
    }

    @NonNull
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Null is ignored. configure keeps a client set here only if it is set before a fresh start.
     */
    public static void setHttpClient(@Nullable OkHttpClient httpClient) {
        if (httpClient == null) {
            return;
        }
        getInstance().httpClient = httpClient;
    }

    @NonNull
    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    /**
     * Gets the log buffer which holds log messages.
     *
     * @return the log buffer for this instance, may be null.
     */
    @Nullable
    public LogBuffer getLogListener() {
        return logListener;
    }

    /**
     * Gets the audience evaluator.
     *
     * @return the {@link AudienceEvaluator} instance.
     */
    public AudienceEvaluator getAudienceManager() {
        return audienceManager;
    }

    /**
     * Gets the editor module.
     *
     * @return the editor module, or null if editing is not on.
     */
    @Nullable
    public EditorBridge getEditorModule() {
        return editorModule;
    }

    /**
     * Allows custom editor modules to register themselves to the system
     *
     * @param editorModule The custom editor, must be set before starting the SDK
     */
    public void setEditorModule(@NonNull EditorBridge editorModule) {
        this.editorModule = editorModule;
    }

    /**
     * To get a handle on the view module for tracking views.
     *
     * @return the view module, or null if it is not loaded.
     */
    @Nullable
    public ViewModule getViewModule() {
        return viewModule;
    }

    /**
     * Allow custom view modules to register themselves to the system
     *
     * @param viewModule the custom view module. Must be set before starting the SDK
     */
    public void setViewModule(@NonNull ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    public boolean isFloatingButtonEnabled() {
        return floatingButtonEnabled;
    }

    /**
      * Sets whether the editor module shows the floating preview button
      * @param showFloatingButton to show or hide the preview button
      */
    public void setFloatingButtonVisible(boolean showFloatingButton) {
        this.showFloatingButton = showFloatingButton;
        this.floatingButtonEnabled = showFloatingButton;
    }

    /**
     * States of the SDK.
     */
    public enum SdkState {
        NOT_STARTED, STARTING, STARTED, STOPPED, RESTARTING

    }

}
