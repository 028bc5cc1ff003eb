/*
 * Fetches a batch of filter resources by running one FilterResourceTask for each ResourceInfo in
 * infos and folding their callbacks into this task's state. fetchAll starts the tasks in list
 * order. It counts onReady calls and sets SUCCEED once the count reaches the list size, while any
 * onFailed sets FAIL. It then calls waitForFinish and returns getResult. setInfos has to be called
 * before execute, because the loop reads infos directly.
 */
package com.talvetra.honeyapp.assets;

import android.support.annotation.Nullable;

import com.talvetra.honeyapp.foundation.util.ZipCache;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskResult;
import com.talvetra.mdlog.MDLog;

import java.io.File;
import java.util.List;

public class BatchFetchTask extends BaseLoadTask {

    List<ResourceInfo> infos;
    private BatchFetchResult result;

    @Override
    public float getProgress() {
        return 0;
    }

    @Override
    public void stop() {

    }

    @Nullable
    @Override
    public TaskResult getTaskResult() {
        return getResult();
    }

    @Override
    public TaskResult execute() throws Exception {
        return fetchAll();
    }

    public List<ResourceInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<ResourceInfo> infos) {
        this.infos = infos;
    }

    public BatchFetchResult fetchAll() throws Exception {

        super.execute();
        // A one-element array lets the anonymous listeners increment a count that belongs to this
        // method; with three infos, the third onReady sets SUCCEED.
        final int[] succeedCount = {0};
        for (ResourceInfo info : infos) {
            // The constructor argument order is url, remote, version, resourceId, which differs
            // from the field order in ResourceInfo.
            FilterResourceTask task = new FilterResourceTask(info.url, info.remote, info.version, info.resourceId);
            task.setListener(new ZipCache.ZipCacheListener() {
                @Override
                public void onReady(String key, File file) {
                    MDLog.i("RESOURCE===","onSucceed " + key);
                    succeedCount[0]++;
                    // With an empty infos list no listener runs, so this line never sets SUCCEED.
                    if (succeedCount[0] >= infos.size())
                        stateHolder.setState(TaskState.SUCCEED);
                }

                @Override
                public void onStart(String s, File file) {
                    MDLog.i("RESOURCE===","onCanceled " + s);
                    stateHolder.setState(TaskState.CANCEL);
                }

                @Override
                public void onFailed(String key, File file) {
                    MDLog.i("RESOURCE===","onFailed " + key);
                    // One failure is enough to set FAIL, whatever the other tasks report later.
                    stateHolder.setState(TaskState.FAIL);
                }
            });
            task.execute();
        }
        waitForFinish();
        return getResult();
    }

    @Override
    public boolean cancel() {
        return false;
    }

    @Nullable
    public BatchFetchResult getResult() {
        return result;
    }

    public static class BatchFetchResult implements TaskResult {
    }
}
