/*
 * Runs queued tasks one at a time. Ids wait in pendingIds, scheduleCallback posts a message to a
 * main-thread Handler, and scheduleNext then executes the head task on an RxJava io thread. A task
 * leaves the head of pending only when it succeeds (moved to startedIds) or fails (moved to
 * failedIds). Success posts the next run, while failure calls scheduleNext directly. Tasks stay in
 * tasksById until cancelTask or clearAll, and currentTask keeps pointing at the last task run.
 */
package com.talvetra.honeyapp.task.chain;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskChain {

    /**
     * Keyed by taskId in insertion order; enqueuing an id already present replaces the task
     * without moving its slot.
     */
    protected final LinkedHashMap<String, BaseLoadTask> tasksById = new LinkedHashMap<>();
    protected final Map<String, TaskSubscriber> subscribersById = new HashMap<>();
    private final ConcurrentLinkedQueue<String> pendingIds = new ConcurrentLinkedQueue<>();
    private final List<String> startedIds = Collections.synchronizedList(new ArrayList<>());
    private final List<String> failedIds = Collections.synchronizedList(new ArrayList<>());
    private final List<String> suspendedIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read only by scheduleNext, which does nothing while it is set; pause sets it and resume
     * clears it.
     */
    private boolean paused = false;

    protected static final int MSG_SCHEDULE = 0;

    public interface ChainCallback {
        void onQueueEmpty();
        void onTaskStarted(BaseLoadTask task);
        void onTaskSucceeded(BaseLoadTask task);
        void onTaskError(BaseLoadTask task, Throwable throwable);
        void onTaskFailed(BaseLoadTask task, Throwable throwable);
    }

    protected ChainCallback callback;

    /**
     * Runs scheduleNext on the main thread for any message; returning false lets the Handler's own
     * handleMessage run too.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TaskChain.this.scheduleNext();
            return false;
        }
    });

    protected BaseLoadTask currentTask = null;

    public synchronized TaskSubscriber enqueue(@NonNull BaseLoadTask task){
        // Enqueuing the same taskId again adds the id to pending a second time and replaces its
        // subscriber.
        tasksById.put(task.taskId, task);
        pendingIds.add(task.taskId);
        TaskSubscriber s = new TaskSubscriber(this);
        subscribersById.put(task.taskId, s);
        task.prepareForChain();
        task.attachSubscriber(s);
        return s;
    }

    protected synchronized void scheduleNext(){
        if(paused)
            return;
        if(pendingIds.isEmpty()){
            if(callback != null)
                callback.onQueueEmpty();
            return;
        }

        // the current task stays at the head of the queue until it succeeds or fails
        final Observable<BaseLoadTask> observable = Observable.create(new ObservableOnSubscribe<BaseLoadTask>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<BaseLoadTask> emitter) throws Exception {
                final BaseLoadTask preTask;
                final BaseLoadTask task;
                // The body runs on an io thread. It swaps currentTask under the chain's lock, then
                // runs the callback and execute outside the lock, so a long task does not block
                // enqueue or scheduleCallback.
                synchronized (TaskChain.this) {
                    preTask = currentTask;
                    task = peekNextTask();
                    currentTask = task;
                }
                // If pending was emptied after scheduling, the run ends with no emission and
                // nothing schedules again.
                if(task == null)
                    return;
                if(callback != null)
                    callback.onTaskStarted(task);
                // Example: with A then B enqueued, A succeeds and is polled, so here preTask is A
                // and task is B.
                task.bindPreviousResult(preTask);
                // An exception thrown by execute goes to onError below instead of onNext.
                task.execute();
                emitter.onNext(task);
            }
        }).subscribeOn(Schedulers.io());

        observable.subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Object o) {
                // There is no observeOn, so this runs on the io thread that executed the task.
                completeCurrent();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                synchronized (tasksById) {
                    if (e instanceof BaseLoadTask.TaskCancelException) {
                        onTaskCancelled((BaseLoadTask.TaskCancelException) e);
                    } else {
                        onTaskFailed(e);
                    }
                }

            }

            @Override
            public void onComplete() {

            }
        });

    }

    protected void completeCurrent(){
        // Moves the head id to startedIds only if it is the current task; a task removed in the
        // meantime leaves pending untouched.
        pollStartedTask();
        if(currentTask != null)
            currentTask.state.set(BaseLoadTask.TaskState.SUCCEED);

        if(callback != null)
            callback.onTaskSucceeded(currentTask);

        // currentTask is now SUCCEED rather than RUNNING, so scheduleCallback posts the next run.
        scheduleCallback();
    }

    protected void onTaskCancelled(BaseLoadTask.TaskCancelException e){
        // The id stays at the head of pending, and no next run is scheduled here.
        currentTask.state.set(BaseLoadTask.TaskState.CANCEL);
    }

    protected void onTaskFailed(Throwable e){
        pollFailedTask();
        currentTask.state.set(BaseLoadTask.TaskState.FAIL);

        if(callback != null)
            callback.onTaskFailed(currentTask, e);

        scheduleNext();
    }

    /**
     * Removing messages before sending keeps at most one schedule message queued, so repeated
     * calls run scheduleNext once. A RUNNING current task posts nothing; its next run comes from
     * completeCurrent or a failure.
     */
    public synchronized void scheduleCallback(){
        if(currentTask == null){
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }else if(currentTask.state.get() != BaseLoadTask.TaskState.RUNNING){
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Both poll methods only take the head of pending when it is the current task. Otherwise they
     * return null and record nothing.
     */
    private synchronized BaseLoadTask pollStartedTask() {
        BaseLoadTask task;
        if (pendingIds.isEmpty() || currentTask == null || !currentTask.taskId.equals(pendingIds.peek())) {
            task = null;
        }else {
            String id = pendingIds.poll();
            startedIds.add(id);
            task = tasksById.get(id);
        }
        return task;
    }

    public boolean isPaused() {
        return paused;
    }

    private synchronized BaseLoadTask pollFailedTask(){
        BaseLoadTask task;
        if(pendingIds.isEmpty() || currentTask == null || !currentTask.taskId.equals(pendingIds.peek())){
            task = null;
        }else {
            String id = pendingIds.poll();
            failedIds.add(id);
            task = tasksById.get(id);
        }
        return task;
    }



    /**
     * Reads the head without removing it, so the task stays pending while it runs.
     */
    private synchronized BaseLoadTask peekNextTask() {
        BaseLoadTask task;
        if (pendingIds.isEmpty()) {
            task = null;
        }else {
            String id = pendingIds.peek();
            task = tasksById.get(id);
        }
        return task;
    }

    /**
     * Calls release rather than cancel on the task and drops it from every id collection and the
     * task map; currentTask and subscribersById are not changed.
     */
    public synchronized void cancelTask(BaseLoadTask task){
        if(task != null){
            task.release();
            pendingIds.remove(task.taskId);
            startedIds.remove(task.taskId);
            failedIds.remove(task.taskId);
            suspendedIds.remove(task.taskId);
            tasksById.remove(task.taskId);
        }
    }

    /**
     * Cancels the task and parks its id in suspended. Scheduling runs at once so the following
     * task can start, unless another task is still running.
     */
    public synchronized void suspendTask(BaseLoadTask task){
        if(task != null){
            task.cancel();
            pendingIds.remove(task.taskId);
            suspendedIds.add(task.taskId);
            if(currentTask == null || task == currentTask
                    || currentTask.state.get() != BaseLoadTask.TaskState.RUNNING)
                scheduleNext();
        }
    }

    /**
     * Clears the suspended or failed mark, then enqueue appends the id to pending again; the task
     * keeps its original place in tasksById if it is still there.
     */
    public synchronized void retryTask(BaseLoadTask task){
        if(task != null){
            suspendedIds.remove(task.taskId);
            failedIds.remove(task.taskId);
            enqueue(task);
            scheduleCallback();
        }
    }

    public synchronized void pause(){
        // With no current task, nothing is paused and paused stays false.
        if(currentTask != null) {
            paused = true;
            currentTask.cancel();
            // Drops any queued schedule message so nothing starts after the cancel.
            handler.removeMessages(0);
        }
    }

    /**
     * A task still RUNNING is left alone. Otherwise the current task, if any, is reset to IDLE,
     * and scheduling resumes from the head of pending.
     */
    public synchronized void resume(){
        paused = false;
        if(currentTask != null && currentTask.state.get() == BaseLoadTask.TaskState.RUNNING){
            paused = false;
        }else if(currentTask == null) {
            scheduleCallback();
        }else {
            currentTask.state.set(BaseLoadTask.TaskState.IDLE);
            scheduleCallback();
        }
    }

    public synchronized void clearAll(){
        // Releases every held task before clearing; currentTask, subscribersById and paused are
        // left as they are.
        Iterator<BaseLoadTask> it = this.tasksById.values().iterator();
        while(it.hasNext()) {
            BaseLoadTask task = it.next();
            task.release();
        }
        pendingIds.clear();
        startedIds.clear();
        failedIds.clear();
        suspendedIds.clear();
        tasksById.clear();
    }

    public synchronized BaseLoadTask getCurrentTask(){
        return currentTask;
    }

    public synchronized List<BaseLoadTask> getAllTasks(){
        // Returns a copy in insertion order, so callers can iterate without holding the chain's
        // lock.
        List<BaseLoadTask> tasks = new ArrayList<>();
        tasks.addAll(tasksById.values());
        return tasks;
    }

    public void setCallback(ChainCallback callback){
        this.callback = callback;
    }


    /**
     * One task being added to the chain; its actions run, in the order added, when it succeeds.
     */
    public class Step {
        private final TaskSubscriber subscriber;

        Step(TaskSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        /**
         * Example: addAction(a) then addAction(b) sets onSuccess to a wrapper that runs a, then b;
         * a later setOnSuccess on the subscriber replaces the whole sequence.
         */
        public Step addAction(final Runnable action) {
            final Runnable before = subscriber.onSuccessAction;
            subscriber.setOnSuccess(before == null ? action : () -> {
                before.run();
                action.run();
            });
            return this;
        }

        public Step next(Runnable action) {
            return addAction(action);
        }

        public TaskChain endTask() {
            return TaskChain.this;
        }

        public TaskChain build() {
            return endTask();
        }
    }

    /**
     * The task is enqueued at once; running waits for start or any other schedule run.
     */
    public Step addTask(BaseLoadTask task) {
        return new Step(enqueue(task));
    }

    public Step then(BaseLoadTask task) {
        return addTask(task);
    }

    /** Starts running the queued tasks. */
    public void start() {
        scheduleCallback();
    }

    public void execute() {
        start();
    }
}
