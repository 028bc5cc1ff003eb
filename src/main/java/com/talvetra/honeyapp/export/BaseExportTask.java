/*
 * Base for export tasks whose state is saved so that unfinished exports can be resumed. A task's
 * key, TASK_PREFIX plus its id, is the preference key for its saved state and is passed to
 * saveDraft when the draft is written. recoverTasksAsync runs ScanDraftsRunnable on the INNER
 * executor, which hands each matching file in the export effect directory to restoreTask.
 * restoreTask posts an ExportTaskRunnable to the main thread, which rebuilds a VideoExportTask and
 * submits it to TaskManager. Listeners live in one list guarded by its own lock.
 */
package com.talvetra.honeyapp.export;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.honeyapp.statistic.FlowEntityWrapper;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseExportTask extends BaseLoadTask {

    public static final int STATE_UNSET = -1;

    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;

    public static final int STATE_NONE = -1;
    public static final int STATE_QUEUED = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CANCELLED = 4;
    public static final int STATE_SUCCEED = 5;

    /**
     * Prefix of every task key, and of the file names DraftFileFilter accepts when scanning for
     * saved tasks.
     */
    public static final String TASK_PREFIX = "ExportTask";

    protected String taskId;
    public VideoDraft draft;

    public Bitmap coverBitmap;
    protected String sourcePath;
    protected String previewPath;
    protected String coverPath;
    protected String outputPath;

    protected String draftPath;

    protected String thumbnailPath;

    public abstract void onStateChanged(int newState);

    private int currentState = STATE_UNSET;
    protected TaggedLogger logger = new TaggedLogger(this);

    protected VideoSendInfo sendInfo;
    protected FlowEntityWrapper.UploadStop uploadStop;

    protected boolean cancelled = false;
    protected boolean running = false;
    protected String extraInfo = "";

    protected final List<TaskListener> listeners = new ArrayList<>();

    public interface TaskListener {
        void onPrepare();

        void onStart();

        void onRenderProgress(float progress);

        void onEncodeProgress(float progress);

        void onUploadProgress(float progress);

        void onProcessProgress(float progress);

        void onCancelled();

        void onPaused();

        void onFailed();

        void onFinished();

        void onError(int errorCode);

        void onComplete(String videoId, String coverUrl);

        void onRelease();
    }


    public void removeListener(TaskListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Removing first keeps each listener in the list at most once, and re-adding one moves it to
     * the end. removeListener takes the same list lock again, which Java allows on the same
     * thread.
     */
    public synchronized void addListener(TaskListener listener) {
        synchronized (listeners) {
            removeListener(listener);
            listeners.add(listener);
        }
    }

    public synchronized void clearListeners() {
        synchronized (listeners) {
            if (listeners != null) {
                listeners.clear();
            }
        }
    }

    public abstract void onPrepare();

    /**
     * Builds the export effect directory plus "/ExportTask" + taskId + ".json", the file name
     * shape that restoreTask parses.
     */
    protected String getTaskFilePath() {
        return StorageDirs.getExportEffectDir().getAbsolutePath() + "/" + getTaskKey() + ".json";
    }

    protected static void restoreTask(File file) {
        String uri;
        int currentState;
        try {
            String name = file.getName();
            // 去掉 ".json" 后缀得到任务 key
            String taskKey = name.substring(0, name.length() - 5);
            // Strips the prefix to recover the task id: for "ExportTask42.json" the key is
            // "ExportTask42" and the id is "42". A name shorter than five characters throws here
            // and is caught below.
            uri = taskKey.replaceAll(TASK_PREFIX, "");
            currentState = FeaturePreferences.getInt(taskKey, STATE_UNSET);
            // Only tasks with a saved state other than FINISHED are resumed, and a key with no
            // saved state is skipped.
            if (currentState != STATE_UNSET && currentState != BaseExportTask.STATE_FINISHED) {
                VideoDraft videoDraft = VideoDraft.loadDraft(file.getAbsolutePath());
                // Posted to the main thread; the runnable drops a null draft, so nothing is
                // submitted then.
                ThreadManager.getMainPoster().post(ExportTaskRunnable.create(videoDraft, currentState, uri));
            }
        } catch (Exception e) {
            TaggedLogger.getGlobal().error("draft init fail", e);
        }
    }

    public static void recoverTasksAsync() {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(ScanDraftsRunnable.getInstance());
    }

    protected String getTaskKey() {
        return TASK_PREFIX + taskId;
    }

    /**
     * Persists getTaskState() under the task key, where restoreTask reads it back on the next
     * scan.
     */
    protected void saveCurrentState() {
        saveState(getTaskState());
    }

    protected void saveState(int state) {
        FeaturePreferences.putInt(getTaskKey(), state);
    }

    /**
     * Removes the saved state and the draft file. draftPath must already be set by a successful
     * createDraftFile, since a null path makes the File constructor throw.
     */
    protected void discard() {
        FeaturePreferences.removeKey(getTaskKey());
        File file = new File(draftPath);
        file.delete();
    }

    @Override
    public abstract boolean cancel();

    @Override
    public abstract void pause();

    @Override
    public abstract float getProgress();

    public abstract int getTaskState();

    /**
     * Never returns null: a null or empty cover path gives "".
     */
    public String getCoverPath() {
        return TextUtils.isEmpty(coverPath) ? "" : coverPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Stores the path returned by saveDraft for the task key. On IOException it returns false and
     * draftPath keeps its old value.
     */
    protected boolean createDraftFile() {
        try {
            draftPath = draft.saveDraft(getTaskKey());
        } catch (IOException e) {
            return false;
        }
        return true;
    }


    /**
     * Stage weights for encode, process and upload, which add up to 1.0.
     */
    protected float encodeWeight = 0.6f;
    protected float processWeight = 0.3f;
    protected float uploadWeight = 0.1f;
    protected float encodeProgress = 0;
    protected float processProgress = 0;
    protected float uploadProgress = 0;
}
