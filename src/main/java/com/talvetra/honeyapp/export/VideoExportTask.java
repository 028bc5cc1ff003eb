/*
 * Runs one video export as a chain of steps (render, file upload, cover upload, VideoUploadTask
 * request, local video) that share one VideoSendInfo, and reports progress and state to listeners.
 * The constructor builds the timeline, send info and file paths; onStateChanged then builds the
 * chain for the given state and attaches a TaskStateCallback. execute starts a main-thread loop
 * that reports progress every 100 ms while RUNNING, then resumes the chain. pause, onPrepare and
 * setError move the export between PAUSE, RUNNING and FAIL.
 */
package com.talvetra.honeyapp.export;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskChain;
import com.talvetra.honeyapp.task.chain.TaskChainFactory;
import com.talvetra.honeyapp.task.chain.TaskResult;
import com.talvetra.moment.mediautils.model.EditProject;

import java.util.UUID;

public class VideoExportTask extends BaseExportTask {
    private Exception error;
    /**
     * Saved state codes that choose which chain onStateChanged builds; STATE_FINISHED is also what
     * getTaskState reports after success.
     */
    public static final int STATE_START=0;
    public static final int STATE_RESUME=1;
    public static final int STATE_RECOVER=2;
    public static final int STATE_FINISHED=3;
    public static final int STATE_NONE=-1;
    private static final int DEFAULT_STATE = STATE_START;
    private float exportProgress = 0f;
    long startTime=System.currentTimeMillis();

    /**
     * Progress loop on the main looper. While RUNNING, each message reports getProgress to every
     * listener and queues the next one in 100 ms. Once the state leaves RUNNING no message is
     * queued, so the loop stops until execute or onPrepare sends one.
     */
    Handler handler=new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(state.get() == BaseLoadTask.TaskState.RUNNING) {
                for (TaskListener taskListener : listeners) {
                    taskListener.onRenderProgress(getProgress());
                }

                // Removing pending messages first keeps a single message in flight, so starting
                // the loop twice does not double the report rate.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0,100);

            }
            return false;
        }
    });

    protected TaskChain taskChain = null;


    public VideoExportTask(VideoDraft draft) {
        this.draft=draft;
        // A new export uses the draft's id as its task id, and saves its file and STATE_START
        // before the chain is built.
        this.taskId=draft.getDraftId();


        createDraftFile();
        saveCurrentState();

        EditProject timeline = draft.buildTimeline(DeviceInfoUtil.getAppContext(), true, true);

        sendInfo=new VideoSendInfo();
        // Stabilized drafts get is_open 2 and all others get 1; isPublicOpen checks for 1.
        if(draft.stabilized) {
            sendInfo.setIs_open(2);
        } else {
            sendInfo.setIs_open(1);
        }

        setupModel(timeline);

        onStateChanged(DEFAULT_STATE);

    }

    /**
     * Restores an export from a saved task id and state; the draft file path is derived from that
     * id instead of being created.
     */
    public VideoExportTask(VideoDraft draft, int state, String taskId) {
        this.draft = draft;


        EditProject timeline = draft.buildTimeline(DeviceInfoUtil.getAppContext(), true, true);

        sendInfo=new VideoSendInfo();
        if(draft.stabilized) {
            sendInfo.setIs_open(2);
        } else {
            sendInfo.setIs_open(1);
        }
        this.taskId = taskId;
        this.draftPath = getTaskFilePath();

        setupModel(timeline);

        onStateChanged(state);

    }


    private void setupModel(EditProject timeline) {
        // A fresh 32-character hex id on each setup, later stored as videoID in the upload
        // statistics.
        extraInfo = UUID.randomUUID().toString().replace("-", "");
        // All output files are named from the task id; for example, task id abc gives abc.mp4,
        // abc.jpg and abc_preview.jpg in the export video directory.
        sourcePath = StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + taskId + ".mp4";
        thumbnailPath = StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + taskId + ".jpg";
        coverPath = StorageDirs.getExportVideoDir().getAbsolutePath() + "/" + taskId + "_preview.jpg";
        // previewPath becomes the first timeline source's media path; with no sources, or an empty
        // path, it keeps its earlier value.
        if (timeline.getEffects().getSources() != null && timeline.getEffects().getSources().size() > 0 && !TextUtils.isEmpty(timeline.getEffects().getSources().get(0).getMediaPath())) {
            previewPath = timeline.getEffects().getSources().get(0).getMediaPath();
        }

        exportProgress = 0f;
    }

    @Override
    public void onStateChanged(int state) {
        // Fresh step objects are built on each call, and they all share sendInfo, where the file
        // and cover uploads store the guid.
        final VideoRenderTask renderTask= new VideoRenderTask(sourcePath, thumbnailPath, coverPath, previewPath, running, draft, sendInfo, ProgressForwarder.create(this));
        final VideoFileUploadTask fileTask = new VideoFileUploadTask(sourcePath, sendInfo);
        final CoverUploadTask imgTask = new CoverUploadTask(thumbnailPath, sendInfo);
        final VideoUploadTask requestTask = new VideoUploadTask(sendInfo, sourcePath, draft);
        final LocalVideoTask localVideoTask = new LocalVideoTask(sourcePath, thumbnailPath, coverPath, draft.reversed);
        addListener(new TaskListener() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onRenderProgress(float progress) {

            }

            @Override
            public void onComplete(String path, String cover) {
                saveCurrentState();
            }

            @Override
            public void onUploadProgress(float progress) {

            }

            @Override
            public void onProcessProgress(float progress) {

            }

            @Override
            public void onEncodeProgress(float progress) {

            }

            @Override
            public void onStart() {
                // Reached when rendering succeeds, because the event notice maps a render task to
                // onStart; saving STATE_RECOVER means a later restore starts directly at
                // uploading.
                saveState(VideoExportTask.STATE_RECOVER);
            }

            @Override
            public void onPaused() {
                saveCurrentState();
            }

            @Override
            public void onCancelled() {
                saveCurrentState();
            }

            @Override
            public void onFailed() {
                saveCurrentState();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(int type) {

            }


            @Override
            public void onRelease() {
                // Called once the whole chain has succeeded.
                discard();
            }
        });
        // START and RESUME build the same full chain. RECOVER leaves out rendering and counts it
        // as done by starting uploadProgress at encodeWeight. Any other state leaves taskChain as
        // it was.
        if (state == STATE_START) {
            taskChain = TaskChainFactory.createErrorChain()
                    .enqueue(renderTask).getChain()
                    .enqueue(fileTask).getChain()
                    .enqueue(imgTask).getChain()
                    .enqueue(requestTask).getChain()
                    .enqueue(localVideoTask).getChain();
        } else if (state == STATE_RESUME) {
            taskChain = TaskChainFactory.createErrorChain()
                    .enqueue(renderTask).getChain()
                    .enqueue(fileTask).getChain()
                    .enqueue(imgTask).getChain()
                    .enqueue(requestTask).getChain()
                    .enqueue(localVideoTask).getChain();
        } else if (state == STATE_RECOVER) {
            uploadProgress = encodeWeight;
            taskChain = TaskChainFactory.createErrorChain()
                    .enqueue(fileTask).getChain()
                    .enqueue(imgTask).getChain()
                    .enqueue(requestTask).getChain()
                    .enqueue(localVideoTask).getChain();
        }


        if(taskChain!=null) {
            // The callback is given this chain's file step so that failure statistics can read its
            // upload info.
            taskChain.setCallback(new TaskStateCallback(this, fileTask));

        }
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbnailPath() {
        // Returns an empty string, not null, when the thumbnail file is missing.
        return FileUtils.isFileExists(thumbnailPath)?thumbnailPath:"";
    }

    @Override
    public TaskResult execute() throws Exception {
        super.execute();

        handler.removeMessages(0);
        handler.sendEmptyMessage(0);

        // A paused chain, or one whose current step has failed, is not resumed; scheduleCallback
        // is called instead.
        if(!taskChain.isPaused()&&(taskChain.getCurrentTask()==null||taskChain.getCurrentTask().state.get()!=TaskState.FAIL)) {
            taskChain.resume();
        } else {
            taskChain.scheduleCallback();
        }

        afterExecute();

        return getResult();
    }




    @Override
    public synchronized void onDestroy() {
        // Clears the chain before discarding the export and dropping its listeners, so notices
        // posted later find no listener.
        taskChain.clearAll();
        discard();
        listeners.clear();
    }


    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Set by the task chain's callback when a step fails: the export fails with it (read back
     * through getError) until onPrepare retries it.
     */
    public void setError(Exception error) {
        this.error = error;
        stateHolder.setState(TaskState.FAIL);
    }

    @Nullable
    @Override
    public Exception getError() {
        return error;
    }

    @Nullable
    @Override
    public TaskResult getResult() {
        return null;
    }

    @Override
    public void pause() {
        taskChain.pause();

        if(state.get()==TaskState.RUNNING) {
            // Only a running export is suspended in the global task chain, but the state becomes
            // PAUSE in every case.
            TaskManager.getInstance().getChain().suspendTask(this);
        }

        state.set(TaskState.PAUSE);
    }

    @Override
    public void onPrepare() {
        // Retry path: clears the last error, marks the export RUNNING, hands it back to the global
        // chain and restarts the progress loop.
        error = null;
        state.set(TaskState.RUNNING);

        TaskManager.getInstance().getChain().retryTask(this);

        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    public float getProgress() {
        // Progress is weighted by step: rendering fills 0 to encodeWeight, file upload the next
        // processWeight, cover upload the next uploadWeight, and any later step counts as 1, while
        // no current step counts as 0. For example, with encodeWeight 0.4 and processWeight 0.4, a
        // file upload at half gives 0.4 + 0.5 times 0.4 = 0.6.
        if(taskChain==null) {
            exportProgress=0f;
        } else {
            BaseLoadTask currentTask = taskChain.getCurrentTask();


            if(currentTask==null) {
                exportProgress=0f;
            } else if (currentTask instanceof VideoRenderTask) {
                exportProgress = currentTask.getProgress()*encodeWeight;
            } else if(currentTask instanceof VideoFileUploadTask) {
                exportProgress = encodeWeight+currentTask.getProgress()*processWeight;
            } else if(currentTask instanceof CoverUploadTask) {
                exportProgress = encodeWeight+processWeight+currentTask.getProgress()*uploadWeight;
            } else {
                exportProgress=1f;
            }
        }
        return exportProgress;
    }

    public boolean isDraftSaved() {
        return draft==null||draft.reversed;
    }

    public boolean isPublicOpen() {
        return sendInfo!=null?sendInfo.getIs_open()==1:false;
    }

    public void setDraftSaved(boolean saved) {
        if(draft!=null) {
            draft.reversed = saved;
        }
    }

    public int getTaskType(BaseLoadTask task) {
        // Type codes are 1 render, 2 file upload, 3 cover upload, 4 video request and 5 local
        // video; -1 is returned for null or any other task.
        int type=-1;
        if(task!=null) {
            if(task instanceof VideoRenderTask) {
                type=1;
            } else if(task instanceof LocalVideoTask) {
                type=5;
            } else if(task instanceof VideoFileUploadTask) {
                type=2;
            } else if(task instanceof CoverUploadTask) {
                type=3;
            } else if(task instanceof VideoUploadTask) {
                type=4;
            }
        }
        return type;
    }

    @Override
    public int getTaskState() {
        // Coarse state: STATE_FINISHED after success. While running, it is 1 during rendering, 2
        // in any later step and 0 with no current step; every other case gives 0.
        if(state.get()==TaskState.SUCCEED) {
            return STATE_FINISHED;
        } else if(state.get()==TaskState.RUNNING&&taskChain!=null) {
            BaseLoadTask currTask = taskChain.getCurrentTask();
            if(currTask==null) {
                return 0;
            } else if(currTask instanceof VideoRenderTask) {
                return 1;
            } else {
                return 2;
            }
        }

        return 0;
    }

    public static VideoExportTask create(VideoDraft mProcessVideoDraft) {
        return new VideoExportTask(mProcessVideoDraft);
    }
}
