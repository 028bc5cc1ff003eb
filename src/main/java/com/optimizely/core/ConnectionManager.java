/*
 * Loads the project's data file, either from the saved copy in app storage or by downloading it,
 * parses it with Gson and buckets the current user into each experiment it lists. Both paths feed
 * apply, which replaces the config and the experiment and goal maps, stores the kill switch,
 * reloads attributes, buckets every experiment and announces the running ones. Bucketing reads
 * state kept across reloads (forced variations, visit counts and already-notified activations),
 * which clearCache wipes along with the saved file. The published maps are replaced whole through
 * volatile fields rather than changed in place.
 */
package com.optimizely.core;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.optimizely.JSON.OptimizelyConfig;
import com.optimizely.JSON.OptimizelyCustomDimension;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.JSON.OptimizelySegment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Optimizely;
import com.optimizely.RunningMode;
import com.optimizely.ViewModule;
import com.optimizely.events.FutureResult;
import com.optimizely.events.TimeSeriesEventsManager;
import com.optimizely.integration.IntegrationManager;
import com.optimizely.network.FileDownloader;
import com.optimizely.network.KillSwitchChecker;
import com.optimizely.network.ResultCallback;
import com.optimizely.targeting.AudienceEvaluator;
import com.optimizely.utils.ExecutorProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gets the data file (the saved copy, then the download), buckets this user into the
 * experiments it holds and keeps their state.
 */
public class ConnectionManager {
    private static final String TAG = "OptimizelyData";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * One Gson instance is shared by every apply; Gson instances are thread-safe, so concurrent
     * loads can use it.
     */
    private static final Gson GSON = new Gson();
    /** Seed of the bucketing hash. */
    static final int HASH_SEED = 1;
    /** Bucket values run from 0 to 9999; a variation's traffic counts buckets. */
    static final int MAX_TRAFFIC = 10000;
    /** Error given to callbacks when a downloaded data file can't be read. */
    public static final int ERROR_PARSE = 0xE04;

    /**
     * Where the data file is downloaded from: host + "/" + project id + ".json". A setting
     * (system property "optimizely.datafile.host") points it elsewhere, such as a local server.
     */
    public static String dataFileHost = System.getProperty("optimizely.datafile.host", "https://cdn.optimizely.com/json");

    @NonNull private final Optimizely optimizely;
    @NonNull private final ListenerRegistry listenerRegistry;
    @NonNull private final DataFileLoader loader;
    @Nullable private ViewModule viewModule;
    @Nullable private volatile OptimizelyConfig config;
    @NonNull private volatile Map<String, OptimizelyExperiment> experimentsById = Collections.emptyMap();
    @NonNull private volatile Map<String, Set<String>> goalIdsToExperimentIds = Collections.emptyMap();
    /**
     * Experiment id to variation id from recordVariation; bucket prefers it over audiences and the
     * hash, and it survives reloads until clearVariations or clearCache.
     */
    @NonNull private final Map<String, String> forcedVariations = new ConcurrentHashMap<>();
    /**
     * Experiment id to the number of times the user saw it; bucket copies it onto each freshly
     * parsed experiment, so a reloaded data file keeps the count.
     */
    @NonNull private final Map<String, Integer> visitedCounts = new ConcurrentHashMap<>();
    /**
     * Keys of the form experimentId:variationId; add returning false means the visitor event for
     * that pair already went out in this process.
     */
    @NonNull private final Set<String> notifiedActivations = Collections.synchronizedSet(new HashSet<String>());
    @NonNull private final Map<String, String> userData = new ConcurrentHashMap<>();
    /**
     * Volatile because the download that clears it may run on an executor thread while other
     * threads call isLoading.
     */
    private volatile boolean loading;

    public ConnectionManager(@NonNull Optimizely optimizely, @NonNull ListenerRegistry listenerRegistry) {
        this.optimizely = optimizely;
        this.listenerRegistry = listenerRegistry;
        this.loader = new DataFileLoader(optimizely);
    }

    public void setViewModule(@Nullable ViewModule viewModule) {
        this.viewModule = viewModule;
        if (viewModule != null) {
            // Registration happens only for a non-null module; passing null later does not
            // unregister one set earlier.
            listenerRegistry.register(viewModule);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    //region Loading

    /**
     * Loads the saved data file; the result completes with whether it loaded. With blocking, the
     * calling thread waits for it.
     */
    public void fetchDataFile(@NonNull final FutureResult<Void> result, boolean blocking) {
        loader.load(new DataLoadListener() {
            @Override
            public void onLoadComplete(boolean success) {
                // The result carries no value, only whether the saved copy loaded.
                result.complete(success, null);
            }
        }, blocking);
    }

    public void fetchDataFile(@Nullable ResultCallback<String> callback, boolean onCallingThread) {
        fetchDataFile(null, callback, onCallingThread);
    }

    /**
     * Downloads the data file, on the calling thread or in the background. The callback hears
     * the outcome; without one, the result (if any) completes with it.
     */
    public void fetchDataFile(@Nullable final FutureResult<Void> result, @Nullable final ResultCallback<String> callback,
                              boolean onCallingThread) {
        // Set before the work is queued, so isLoading is already true when this method returns,
        // even if the download only starts later on the executor.
        loading = true;
        Runnable download = new Runnable() {
            @Override
            public void run() {
                Pair<String, Integer> answer = download();
                // Cleared before the callback runs, so a callback that checks isLoading sees the
                // download as finished.
                loading = false;
                boolean success = answer.first != null;
                // A callback takes precedence: when one is given, the FutureResult is never
                // completed.
                if (callback != null) {
                    if (success) {
                        callback.onResult(answer.first);
                    } else {
                        callback.onError(answer.second);
                    }
                } else if (result != null) {
                    result.complete(success, null);
                }
            }
        };
        if (onCallingThread) {
            download.run();
        } else {
            ExecutorProvider.getExecutor().execute(download);
        }
    }

    /**
     * Downloads the data file for the preview or editor screens.
     */
    public void loadExperimentData(@Nullable ResultCallback<String> callback, boolean onCallingThread) {
        fetchDataFile(null, callback, onCallingThread);
    }

    /**
     * Applies the saved data file again (with the variations recorded since) and downloads a
     * fresh one in the background.
     */
    public void reloadData() {
        // The saved copy is applied first, so experiments are bucketed even without a network; the
        // background download then replaces it if it succeeds. The cast below selects the
        // ResultCallback overload, since a bare null would match both two-argument overloads.
        load();
        fetchDataFile((ResultCallback<String>) null, false);
    }

    /**
     * Reads and applies the saved data file. False when there is none or it can't be read.
     */
    public boolean load() {
        File file = getDataFile();
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            // apply returns false for content that can't be parsed, which this method passes on as
            // a failed load.
            return apply(readFile(file));
        } catch (IOException e) {
            optimizely.log(true, TAG, "Unable to read the saved data file: %s", e.getMessage());
            return false;
        }
    }

    @NonNull
    private Pair<String, Integer> download() {
        // For project id 123 the address is dataFileHost + "/123.json".
        String url = dataFileHost + "/" + optimizely.getProjectId() + ".json";
        FileDownloader downloader = optimizely.getFileDownloader();
        // Without a downloader or HTTP client nothing is fetched and the call fails with the
        // downloader's I/O error code.
        if (downloader == null || optimizely.getHttpClient() == null) {
            return new Pair<>(null, FileDownloader.ERROR_IO);
        }
        Pair<String, Integer> answer = downloader.download(optimizely.getHttpClient(), url);
        if (answer.first == null) {
            return answer;
        }
        // The file is applied before it is saved, so a download that fails to parse never
        // overwrites the saved copy; the caller then sees ERROR_PARSE instead of the download's
        // status.
        if (!apply(answer.first)) {
            return new Pair<>(null, ERROR_PARSE);
        }
        save(answer.first);
        return answer;
    }

    /**
     * Parses a data file and buckets the user into its experiments.
     */
    boolean apply(@NonNull String json) {
        OptimizelyConfig parsed;
        try {
            parsed = GSON.fromJson(json, OptimizelyConfig.class);
        } catch (JsonParseException e) {
            optimizely.log(true, TAG, "Unable to parse the data file: %s", e.getMessage());
            return false;
        }
        // A null parse result counts as failure and leaves the previous config and maps in place.
        if (parsed == null) {
            return false;
        }
        config = parsed;
        // The kill switch is stored as soon as the file parses, before any experiment is
        // processed.
        KillSwitchChecker.storeKillSwitch(optimizely, parsed.isSdkDisabled());

        Map<String, OptimizelyExperiment> experiments = new LinkedHashMap<>();
        for (OptimizelyExperiment experiment : parsed.getExperiments()) {
            // Null entries and entries without an id are dropped; for a duplicate id the later
            // experiment replaces the earlier one but keeps its position in the LinkedHashMap.
            if (experiment != null && experiment.getExperimentId() != null) {
                experiments.put(experiment.getExperimentId(), experiment);
            }
        }
        experimentsById = Collections.unmodifiableMap(experiments);

        Map<String, Set<String>> goalMap = new HashMap<>();
        // When notifyGoalsLoaded returns false, the map is built here: each goal id as a decimal
        // string, mapped to those of its experiment ids loaded from this file. A goal with id 42
        // listing experiments 7 and 9, where only 7 is loaded, maps "42" to {7}.
        if (!listenerRegistry.notifyGoalsLoaded(parsed.getGoals(), experiments, goalMap)) {
            for (OptimizelyGoal goal : parsed.getGoals()) {
                if (goal.getId() != null) {
                    // Copied into a new set, so retainAll leaves the goal's own list unchanged.
                    Set<String> ids = new HashSet<>(goal.getExperimentIds());
                    ids.retainAll(experiments.keySet());
                    goalMap.put(Long.toString(goal.getId()), ids);
                }
            }
        }
        goalIdsToExperimentIds = goalMap;

        Context context = optimizely.getContext();
        if (context != null) {
            optimizely.getAttributeManager(context).loadAttributes();
        }
        // Every experiment is bucketed in a first pass and only the second pass notifies, so no
        // notification runs while later experiments are still unbucketed.
        for (OptimizelyExperiment experiment : experiments.values()) {
            bucket(experiment);
        }
        for (OptimizelyExperiment experiment : experiments.values()) {
            // An experiment the user already saw stays seen; a reloaded data file doesn't count it again.
            if (!experiment.isManual() && ExperimentState.STATE_RUNNING.equals(experiment.getState())) {
                // Manual experiments are skipped here: bucket left them pending, and they wait for
                // activateExperiment.
                if (experiment.getVisitedCount() == 0) {
                    notifyActivated(experiment, optimizely);
                } else {
                    experiment.setState(ExperimentState.STATE_RUNNING_AND_VIEWED);
                }
            }
        }
        optimizely.logVerbose(TAG, "Loaded data file revision %s with %d experiments", parsed.getRevision(), experiments.size());
        return true;
    }

    /**
     * Picks the experiment's variation for this user: a recorded (forced or previewed) one, else
     * the one whose share of the buckets holds the user's bucket. A user outside every share, or
     * outside the experiment's audiences, is not in the experiment: the experiment is deactivated
     * for them and they keep its first variation, the original.
     */
    void bucket(@NonNull OptimizelyExperiment experiment) {
        // The reset comes first, so each early return or failed pick leaves the same deactivated
        // state with the original variation; the visit count is restored from visitedCounts even
        // for inactive experiments.
        Integer visits = visitedCounts.get(experiment.getExperimentId());
        experiment.setVisitedCount(visits != null ? visits : 0);
        List<OptimizelyVariation> variations = experiment.getVariations();
        experiment.setActiveVariation(variations.isEmpty() ? null : variations.get(0));
        experiment.setState(ExperimentState.STATE_DEACTIVATED);
        if (!experiment.isActive()) {
            return;
        }
        OptimizelyVariation variation = null;
        // A recorded variation bypasses the audience check; if its id matches none of the
        // variations the user stays deactivated, and among duplicate ids the last match wins.
        String forced = forcedVariations.get(experiment.getExperimentId());
        if (forced != null) {
            for (OptimizelyVariation candidate : experiment.getVariations()) {
                if (forced.equals(candidate.getVariationId())) {
                    variation = candidate;
                }
            }
        } else if (matchesAudiences(experiment)) {
            // The bucket value depends only on the experiment id, the fixed seed and the user id,
            // so the same user lands in the same bucket on every load.
            variation = pickVariation(experiment, Bucketer.bucketUser(experiment.getExperimentId(), HASH_SEED, getBucketingId()));
        }
        if (variation != null) {
            experiment.setActiveVariation(variation);
            experiment.setState(experiment.isManual() ? ExperimentState.STATE_PENDING : ExperimentState.STATE_RUNNING);
        }
    }

    @Nullable
    static OptimizelyVariation pickVariation(@NonNull OptimizelyExperiment experiment, int bucketValue) {
        // Variations take consecutive ranges of buckets in list order, each as wide as its
        // traffic, with negative traffic counted as zero and range ends capped at MAX_TRAFFIC.
        // With traffic 5000, 3000 and 2000, bucket 6200 is past 5000 but below 8000 and picks the
        // second; if traffic sums to 9000, buckets 9000 to 9999 pick none and null is returned.
        int endOfRange = 0;
        for (OptimizelyVariation variation : experiment.getVariations()) {
            endOfRange += Math.max(0, variation.getTraffic());
            if (bucketValue < Math.min(endOfRange, MAX_TRAFFIC)) {
                return variation;
            }
        }
        return null;
    }

    private boolean matchesAudiences(@NonNull OptimizelyExperiment experiment) {
        // No audiences means every user qualifies; with audiences but no evaluator, no user does.
        if (experiment.getAudiences().isEmpty()) {
            return true;
        }
        AudienceEvaluator evaluator = optimizely.getAudienceManager();
        return evaluator != null && evaluator.matchesAudiences(experiment);
    }

    @NonNull
    private String getBucketingId() {
        Context context = optimizely.getContext();
        String userId = context != null ? optimizely.resolveUserId(context) : null;
        return userId != null ? userId : "";
    }

    //endregion

    //region Experiments

    @NonNull
    public Map<String, OptimizelyExperiment> getExperimentsById() {
        // Unmodifiable, so callers can't change it; a later apply or clearCache replaces the map
        // rather than changing the one already handed out.
        return experimentsById;
    }

    @NonNull
    public Map<String, OptimizelyExperiment> getExperiments() {
        return experimentsById;
    }

    public boolean hasRunningExperiments() {
        // Checks only each experiment's own active flag, not whether this user was bucketed in;
        // isRunning adds that check.
        for (OptimizelyExperiment experiment : experimentsById.values()) {
            if (experiment.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the experiment runs for this user: running, and bucketed into a variation.
     */
    public boolean isRunning(@NonNull OptimizelyExperiment experiment) {
        // bucket leaves a user outside the experiment in the deactivated state, so this is false
        // for them even when the experiment itself is active.
        return experiment.isActive() && !ExperimentState.STATE_DEACTIVATED.equals(experiment.getState());
    }

    /**
     * A manual experiment can be activated when this user was bucketed into it.
     */
    public boolean canActivate(@NonNull OptimizelyExperiment experiment) {
        // bucket sets the pending state only for manual experiments that produced a variation.
        return ExperimentState.STATE_PENDING.equals(experiment.getState()) && experiment.getActiveVariation() != null;
    }

    public void activateExperiment(@NonNull OptimizelyExperiment experiment) {
        experiment.setState(ExperimentState.STATE_RUNNING);
    }

    /**
     * The user sees the experiment: counts the visit, records a visitor event (once per
     * variation and process, in normal mode) and tells the integrations.
     */
    public static void notifyActivated(@NonNull OptimizelyExperiment experiment, @NonNull Optimizely optimizely) {
        ConnectionManager data = optimizely.getExperimentData();
        // The count is written onto the experiment and into visitedCounts, so the next bucket
        // after a reload restores it.
        int visits = experiment.getVisitedCount() + 1;
        experiment.setVisitedCount(visits);
        data.visitedCounts.put(experiment.getExperimentId(), visits);
        experiment.setState(ExperimentState.STATE_RUNNING_AND_VIEWED);
        OptimizelyVariation variation = experiment.getActiveVariation();
        // Experiment 7 in variation 3 gives "7:3"; if the user is later bucketed into another
        // variation, that new pair can send its own event.
        String activation = experiment.getExperimentId() + ":" + (variation != null ? variation.getVariationId() : "");
        Context context = optimizely.getContext();
        // add is evaluated last, so a pair is marked as sent only when the other conditions hold;
        // in another running mode or without a context nothing is recorded, and a later
        // normal-mode call can still send.
        if (context != null && Optimizely.getRunningMode() == RunningMode.NORMAL
                && optimizely.getEventsManager() != null && data.notifiedActivations.add(activation)) {
            Intent visitorEvent = optimizely.getEventsManager().createVisitorEventIntent(experiment);
            if (visitorEvent != null) {
                context.startService(visitorEvent);
            }
            Intent metric = optimizely.getIntentFactory().createMetricIntent(TimeSeriesEventsManager.Metric.EXPERIMENT_ACTIVATED);
            if (metric != null) {
                context.startService(metric);
            }
        }
        // Integrations are told on every call, whether or not an event was sent.
        optimizely.getIntegrationManager().notifyExperimentStateChanged(
                IntegrationManager.createExperimentState(data, experiment));
    }

    /**
     * Records the variation this user gets in an experiment, used from the next bucketing.
     */
    public void recordVariation(@Nullable String variationId, @Nullable String experimentId) {
        if (variationId != null && experimentId != null) {
            // Null ids are ignored and a second call for the same experiment replaces the first;
            // the variation takes effect only at the next apply, the sole caller of bucket.
            forcedVariations.put(experimentId, variationId);
        }
    }

    public void clearVariations() {
        forcedVariations.clear();
    }

    /**
     * Forgets the saved data file and everything bucketed from it.
     */
    public void clearCache() {
        File file = getDataFile();
        // A failed delete is only logged; the in-memory state below is cleared in any case, while
        // userData and the loading flag are kept.
        if (file != null && file.exists() && !file.delete()) {
            optimizely.log(true, TAG, "Unable to delete the saved data file");
        }
        config = null;
        experimentsById = Collections.emptyMap();
        goalIdsToExperimentIds = Collections.emptyMap();
        forcedVariations.clear();
        visitedCounts.clear();
        notifiedActivations.clear();
    }

    /**
     * Whether the data file asks for new user ids.
     */
    public boolean shouldResetUserId() {
        OptimizelyConfig current = config;
        return current != null && current.isResetUserId();
    }

    public boolean isExperimentAffected(@Nullable String goalId, @Nullable String experimentId) {
        // Looks in the map built by the last apply; an unknown goal id gives false.
        Set<String> experimentIds = goalIdsToExperimentIds.get(goalId);
        return experimentIds != null && experimentIds.contains(experimentId);
    }

    //endregion

    //region Data file contents

    @Nullable
    public OptimizelyConfig getConfig() {
        return config;
    }

    @NonNull
    public Map<String, Object> getAudiences() {
        // Each getter reads config once into a local, so a concurrent apply or clearCache can't
        // change it between the null check and the call.
        OptimizelyConfig current = config;
        return current != null ? current.getAudiences() : new HashMap<String, Object>();
    }

    @NonNull
    public List<OptimizelyGoal> getGoals() {
        OptimizelyConfig current = config;
        return current != null ? current.getGoals() : Collections.<OptimizelyGoal>emptyList();
    }

    @NonNull
    public List<OptimizelySegment> getSegments() {
        OptimizelyConfig current = config;
        return current != null ? current.getSegments() : Collections.<OptimizelySegment>emptyList();
    }

    @NonNull
    public List<OptimizelyCustomDimension> getCustomDimensions() {
        OptimizelyConfig current = config;
        return current != null ? current.getDimensions() : Collections.<OptimizelyCustomDimension>emptyList();
    }

    @Nullable
    public String getCodeRevision() {
        OptimizelyConfig current = config;
        return current != null ? current.getRevision() : null;
    }

    /**
     * The user data the app set, sent as tags with the metrics.
     */
    @NonNull
    public Map<String, String> getCustomTags() {
        // Returns a copy, so callers can't change the stored tags and later setUserData calls
        // don't show up in it.
        return new HashMap<>(userData);
    }

    public void setUserData(@NonNull String key, @Nullable String value) {
        // A null value removes the key, since ConcurrentHashMap accepts no null values.
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }

    @NonNull
    public String getDeviceId() {
        return DeviceUtils.getDeviceId();
    }

    //endregion

    //region Saved copy

    @Nullable
    private File getDataFile() {
        Context context = optimizely.getContext();
        if (context == null) {
            return null;
        }
        // The name includes the project id, so each project keeps its own saved copy in the app's
        // files directory.
        return new File(context.getFilesDir(), "optimizely_data_file_" + optimizely.getProjectId() + ".json");
    }

    private void save(@NonNull String json) {
        File file = getDataFile();
        if (file == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Written as UTF-8, the charset readFile decodes with.
            out.write(json.getBytes(UTF_8));
        } catch (IOException e) {
            optimizely.log(true, TAG, "Unable to save the data file: %s", e.getMessage());
        } finally {
            closeQuietly(out);
        }
    }

    @NonNull
    private static String readFile(@NonNull File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length when read; the loop runs until the buffer
            // is full or the stream ends early, and only the bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(bytes, 0, read, UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Close errors are ignored, so a failure here can't replace the result or exception of the
     * code that used the stream.
     */
    private static void closeQuietly(@Nullable java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    //endregion
}
