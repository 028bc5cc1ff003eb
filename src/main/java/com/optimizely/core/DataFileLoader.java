package com.optimizely.core;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.utils.ExecutorProvider;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Helper class for loading the experiment data file.
 */
public class DataFileLoader {
    private static final String TAG = DataFileLoader.class.getSimpleName();
    /**
     * Holds the single load task. While it is pending or running, later load calls are skipped.
     */
    @Nullable private LoadTask loadTask;
    @NonNull private final Optimizely optimizely;


    public DataFileLoader(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /**
     * With blocking true, the calling thread waits until the load finishes.
     */
    public void load(@NonNull DataLoadListener handler, boolean blocking) {
        // only one load task at a time
        if (loadTask == null || loadTask.isCancelled()
                || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadTask(handler);
        } else {
            optimizely.logVerbose(TAG, "Loading data file already in progress; Skipping this load request.");
            return;
        }

        runTask(loadTask, blocking);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void runTask(@NonNull LoadTask task, boolean blocking) {
        // Runs on the shared executor rather than AsyncTask's default. executeOnExecutor needs API
        // 11, hence the TargetApi annotation.
        task.executeOnExecutor(ExecutorProvider.getExecutor());

        if (blocking) {
            try {
                // block until the task has finished
                task.get();
            } catch (InterruptedException e) {
                // The task keeps running, so the listener will be called with the real result.
                optimizely.log(true, TAG, "Loader tasked interrupted before finishing.");
                Thread.currentThread().interrupt();
            } catch (CancellationException e) {
                optimizely.logVerbose(TAG, "Loader task cancelled before finishing.");
            } catch (ExecutionException e) {
                optimizely.logVerbose(TAG, "Loader task interrupted with %s", e.getMessage());
                // treat this as a failed load...
                task.listener.onLoadComplete(false);
            }
        }
    }

    public void cancelLoad() {
        if (loadTask != null) {
            // Interrupts the worker if it is running. The task itself never checks for
            // cancellation.
            loadTask.cancel(true);
        }
    }


    private class LoadTask extends AsyncTask<Void, Void, Void> {
        final DataLoadListener listener;

        public LoadTask(@NonNull DataLoadListener listener) {
            this.listener  = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The listener is called here on the worker thread, not through onPostExecute.
            boolean result = optimizely.getExperimentData().load();
            listener.onLoadComplete(result);
            return null;
        }
    }

}
