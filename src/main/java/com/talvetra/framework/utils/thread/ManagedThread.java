/*
 * Thread subclass whose start does not spawn a thread. start runs run, and so the given runnable,
 * on the main thread, immediately if the caller is already there. startDelayed posts it there
 * after a positive delay in milliseconds.
 */
package com.talvetra.framework.utils.thread;

import java.util.UUID;

public class ManagedThread extends Thread {

    public ManagedThread(Runnable runnable) {
        super(runnable);
    }

    @Override
    public synchronized void start() {
        ThreadManager.getMainPoster().runOnMain(this);
    }

    public synchronized void startDelayed(long delay) {
        ThreadManager.getMainPoster().postWithTagDelayed(UUID.randomUUID().toString(), this, delay);
    }
}
