package com.talvetra.framework.utils;

import com.talvetra.framework.utils.thread.ThreadManager;

/**
 * Runs a background task on one of the shared executors, chosen by its index in
 * ThreadManager.ExecutorType.
 */
public class TaskRunner {

    public static void execute(int executorType, Runnable task) {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.values()[executorType]).execute(task);
    }
}
