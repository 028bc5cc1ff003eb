/*
 * Keeps one process-wide TaskChain of video export tasks behind a singleton, and tells listeners
 * the chain's total task count after each submit, removal or clear. Most methods synchronize on
 * the manager, and the chain runs the tasks off the main thread.
 */
package com.talvetra.honeyapp.task;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.export.VideoExportTask;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskManager extends TaskManagerBase {

    private static final TaskManager INSTANCE = new TaskManager();

    /**
     * Listeners are iterated in notifyListChanged under the manager's monitor, and adding and
     * removing also take that monitor, so the list never changes mid-iteration.
     */
    private List<ListChangedListener> listeners = Collections.synchronizedList(new ArrayList<ListChangedListener>());

    @Override
    public BaseLoadTask getCurrentTask() {
        return getRunningTask();
    }

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void submitTask(VideoExportTask task) {
        // enqueue returns the task's subscriber, whose chain is this same chain; scheduleCallback
        // posts a run only if no task is current or the current one is not RUNNING.
        chain.enqueue(task).getChain().scheduleCallback();
        notifyListChanged();
    }

    @Override
    public synchronized boolean isRunning() {
        try {
            VideoExportTask v = (VideoExportTask) chain.getCurrentTask();
            return v != null && v.state.get() == BaseLoadTask.TaskState.RUNNING;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized void clearTasks() {
        chain.clearAll();
        notifyListChanged();

    }

    @Override
    public synchronized void removeTask(VideoExportTask task) {
        chain.cancelTask(task);
        notifyListChanged();
    }

    @Override
    public synchronized void notifyListChanged() {
        for (ListChangedListener l : listeners) {
            // The count covers every task the chain still holds, including succeeded and failed
            // ones, since only cancelling or clearing removes them.
            l.onCountChanged(chain.getAllTasks().size());
        }

    }

    //一共多少个任务 排队石失败、成功的一共多少
    @Override
    public synchronized List<VideoExportTask> getTasks() {
        List<VideoExportTask> tasks = new ArrayList<VideoExportTask>();
        if (!chain.getAllTasks().isEmpty()) {
            for (BaseLoadTask t : chain.getAllTasks()) {
                if (t instanceof VideoExportTask) {
                    tasks.add((VideoExportTask) t);
                }
            }
        }
        return tasks;
    }

    public synchronized List<VideoExportTask> getActiveTasks() {
        List<VideoExportTask> tasks = new ArrayList<VideoExportTask>();
        if (!chain.getAllTasks().isEmpty()) {
            for (BaseLoadTask t : chain.getAllTasks()) {
                // Finished tasks are left out.
                if (t instanceof VideoExportTask && ((VideoExportTask) t).getTaskState() != VideoExportTask.STATE_FINISHED)
                    tasks.add((VideoExportTask) t);
            }
        }
        return tasks;
    }

    /**
     * The chain keeps its current task after it succeeds or fails, so this can return a finished
     * task.
     */
    public synchronized VideoExportTask getRunningTask() {
        return (VideoExportTask) chain.getCurrentTask();
    }

    public synchronized void addListener(ListChangedListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(final ListChangedListener listener) {
        // Removal is posted to the video task executor and then takes the manager's monitor, so it
        // waits for any notification in progress.
        ThreadManager.getExecutor(ThreadManager.ExecutorType.VIDEO_TASK).execute(new Runnable() {
            @Override
            public void run() {
                synchronized (TaskManager.this) {
                    listeners.remove(listener);
                }
            }
        });
    }
}
