package com.talvetra.honeyapp.task.chain;

import android.support.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One step of a TaskChain. execute() runs on the chain's worker thread; a step that works
 * asynchronously sets its state through stateHolder and blocks in waitForFinish() until it leaves
 * RUNNING. The subscriber that the chain attaches hears of the start, the success and the failure.
 */
public abstract class BaseLoadTask {

    public enum TaskState {
        IDLE, WAIT, RUNNING, PAUSE, SUCCEED, FAIL, CANCEL
    }

    /** Thrown out of execute() when the step was cancelled. */
    public static class TaskCancelException extends Exception {
        public TaskCancelException() {
        }

        public TaskCancelException(String message) {
            super(message);
        }
    }

    /** Hears of the step's progress through its states. */
    public interface LoadCallback {
        void onStart();

        void onSuccess(TaskResult result);

        void onError(Throwable throwable);

        void onPaused();

        void onCancelled();

        void onStateChanged(boolean running);

        void onFinished();
    }

    /** Sets the state and wakes the thread waiting in waitForFinish(). */
    public class StateHolder {
        public void setState(TaskState newState) {
            synchronized (this) {
                state.set(newState);
                notifyAll();
            }
            TaskSubscriber s = subscriber;
            if (s != null) {
                Runnable action = newState == TaskState.SUCCEED ? s.onSuccessAction
                        : newState == TaskState.FAIL ? s.onFailAction : null;
                if (action != null) action.run();
            }
            LoadCallback c = callback;
            if (c != null) {
                if (newState == TaskState.SUCCEED) c.onSuccess(getResult());
                else if (newState == TaskState.FAIL) c.onError(error);
                else if (newState == TaskState.CANCEL) c.onCancelled();
                else if (newState == TaskState.PAUSE) c.onPaused();
            }
        }
    }

    public String taskId = UUID.randomUUID().toString();
    public final AtomicReference<TaskState> state = new AtomicReference<>(TaskState.IDLE);
    protected final StateHolder stateHolder = new StateHolder();
    protected TaskSubscriber subscriber;
    protected LoadCallback callback;
    protected Exception error;

    void prepareForChain() {
        state.set(TaskState.WAIT);
    }

    void attachSubscriber(TaskSubscriber s) {
        subscriber = s;
    }

    /** Receives the step that ran before this one (null for the first). */
    protected void bindPreviousResult(BaseLoadTask previous) {
    }

    /** Marks the step running; subclasses do their work after calling it. */
    public TaskResult execute() throws Exception {
        state.set(TaskState.RUNNING);
        TaskSubscriber s = subscriber;
        if (s != null && s.onStartAction != null) s.onStartAction.run();
        if (callback != null) callback.onStart();
        return null;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /** Blocks until the state leaves RUNNING (also when a subclass sets state directly); a cancelled or failed step throws. */
    protected void waitForFinish() throws Exception {
        synchronized (stateHolder) {
            while (state.get() == TaskState.RUNNING) {
                stateHolder.wait(50);
            }
        }
        if (callback != null) callback.onFinished();
        if (state.get() == TaskState.CANCEL) throw new TaskCancelException(taskId);
        if (state.get() == TaskState.FAIL) throw error != null ? error : new Exception("task " + taskId + " failed");
    }

    /** Waits for the asynchronous work that execute() started (see waitForFinish). */
    protected void afterExecute() throws Exception {
        waitForFinish();
    }

    protected void finishSetup() throws Exception {
        waitForFinish();
    }

    protected void onRequestStarted() throws Exception {
        waitForFinish();
    }

    protected void fail(String msg) {
        fail(new Exception(msg));
    }

    protected void fail(Exception e) {
        error = e;
        stateHolder.setState(TaskState.FAIL);
    }

    protected void showError(String msg) {
        fail(msg);
    }

    @Nullable
    public Exception getError() {
        return error;
    }

    public void onDestroy() {
        release();
    }

    @Nullable
    public TaskResult getResult() {
        return getTaskResult();
    }

    @Nullable
    public TaskResult getTaskResult() {
        return null;
    }

    public abstract boolean cancel();

    public abstract float getProgress();

    public boolean isCancelable() {
        return true;
    }

    public void pause() {
        state.set(TaskState.PAUSE);
    }

    public void stop() {
        cancel();
    }

    public void release() {
    }
}
