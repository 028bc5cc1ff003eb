/*
 * Defines the task manager contract over a TaskChain, which the constructor gets from
 * TaskChainFactory and subclasses reach through the protected chain field.
 */
package com.talvetra.honeyapp.task;

import com.talvetra.honeyapp.export.VideoExportTask;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.honeyapp.task.chain.TaskChain;
import com.talvetra.honeyapp.task.chain.TaskChainFactory;

import java.util.List;

public abstract class TaskManagerBase
{

    public interface ListChangedListener {
        /**
         * TaskManager passes the number of tasks the chain holds.
         */
        void onCountChanged(int count);
    }

    protected TaskChain chain;

    protected TaskManagerBase() {
        chain = TaskChainFactory.createChain();
    }

    public TaskChain getChain() {
        return chain;
    }

    public abstract void submitTask(VideoExportTask task);

    public abstract boolean isRunning();

    public abstract void clearTasks();

    public abstract void removeTask(VideoExportTask task);

    public abstract void notifyListChanged();

    public abstract List<VideoExportTask> getTasks();

    public abstract BaseLoadTask getCurrentTask();
}
