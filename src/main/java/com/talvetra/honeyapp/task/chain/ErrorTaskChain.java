/*
 * Marks a failed task FAIL and reports it without removing it from pending or scheduling onward,
 * so the next scheduling run picks that task again.
 */
package com.talvetra.honeyapp.task.chain;

public class ErrorTaskChain extends TaskChain {

    public ErrorTaskChain() {
    }

    @Override
    protected void onTaskFailed(Throwable e) {
        currentTask.state.set(BaseLoadTask.TaskState.FAIL);
        if (callback != null)
            callback.onTaskFailed(currentTask, e);
    }

    @Override
    public synchronized void pause() {
        super.pause();
    }

    @Override
    public synchronized void retryTask(BaseLoadTask task) {
        super.retryTask(task);
    }
}
