/*
 * Executor whose SynchronousQueue holds no tasks, so each task goes to an idle thread or a new
 * one; five core threads stay, extras end after 60 idle seconds.
 */
package com.talvetra.framework.utils.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CachedThreadPool extends ThreadPoolExecutor {
    private static final int CORE_SIZE = 5;
    private static final int MAX_SIZE = Integer.MAX_VALUE;

    public CachedThreadPool() {
        super(CORE_SIZE, MAX_SIZE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

}
