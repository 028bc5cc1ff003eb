package com.talvetra.framework.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the thread pools of ThreadManager.
 */
class ExecutorFactory {

    /** A pool of a fixed number of threads. */
    static ExecutorService newExecutor(int threads) {
        return Executors.newFixedThreadPool(threads);
    }
}
