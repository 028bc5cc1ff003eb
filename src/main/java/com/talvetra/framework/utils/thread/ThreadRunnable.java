package com.talvetra.framework.utils.thread;

/**
 * A task that runs on a thread of its own.
 */
public abstract class ThreadRunnable implements Runnable {
}
