/*
 * Executor with three core threads; because its LinkedBlockingQueue is unbounded, tasks that
 * arrive while all core threads are busy wait in the queue.
 */
package com.talvetra.framework.utils.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoundedThreadPool extends ThreadPoolExecutor {

    private static final int CORE_SIZE = 3;
    private static final int MAX_SIZE = 5;

    public BoundedThreadPool() {
        super(CORE_SIZE, MAX_SIZE, 60L, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
    }
}
