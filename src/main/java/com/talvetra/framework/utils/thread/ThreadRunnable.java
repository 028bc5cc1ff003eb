package com.talvetra.framework.utils.thread;

/**
 * A task that runs on a thread of its own.
 */
public abstract class ThreadRunnable implements Runnable {
    /** A loop in run() ends once this is cleared. */
    protected volatile boolean running = true;
}
