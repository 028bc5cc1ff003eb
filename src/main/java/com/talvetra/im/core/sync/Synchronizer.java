/*
 * Runs a lock-guarded sync cycle for an ImConnection, with retries driven by timeouts. run marks
 * the cycle running, calls doSync, reports failures through connection.handleError and clears
 * active. runLoop waits on workReady until a notification arrives while no cycle is running, then
 * calls doSync again. scheduleTimeout arms a one-shot TimerTask that counts retries and signals
 * versionChanged, and stop wakes both conditions and shuts the timer. The flags running, notified,
 * stopped, resendPending and retryCount are changed under the one ReentrantLock.
 */
package com.talvetra.im.core.sync;

import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.packet.Packet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Synchronizer implements Runnable {

    private boolean notified = false;

    private final int syncVersion = -1;

    private final Lock lock = new ReentrantLock();

    private final Condition versionChanged = lock.newCondition();

    private final Condition workReady = lock.newCondition();

    private SyncParameter syncParameter = null;

    private NetworkMonitor networkMonitor = null;

    private ImConnection connection = null;

    private TimerTask timeoutTask = null;

    /**
     * scheduleTimeout(-1) cancels the timer and sets it to null, so it is gone for good after
     * stop.
     */
    private Timer timer = new Timer();

    private boolean running = false;

    private boolean resendPending = false;

    private boolean stopped = false;
    private boolean paused;
    /**
     * Cleared in run's finally block, so isActive is false once run returns or throws.
     */
    private boolean active = true;
    boolean ready = false;
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 4;

    public Synchronizer(ImConnection connection, SyncParameter syncParameter) {
        this.connection = connection;

        this.syncParameter = syncParameter;
    }

    @Override
    public void run() {
        try {
            lock.lock();
            try {
                this.running = true;
            } finally {
                lock.unlock();
            }
            doSync();
        } catch (Exception err) {
            connection.handleError("Synchronizer error", err);
        } finally {
            active = false;
        }
    }


    protected void doSync() throws Exception {
    }

    private void sendSyncRequest(long versionBag) throws Exception {
    }

    /**
     * signalAll on workReady releases runLoop so it can see stopped; versionChanged is signalled
     * only when a cycle was running.
     */
    public void stop() {

        lock.lock();
        try {
            retryCount = 0;
            stopped = true;
            scheduleTimeout(-1);
            workReady.signalAll();
            if (running) {
                running = false;
                resendPending = false;
                versionChanged.signalAll();
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Each notification is consumed under the lock before doSync runs outside it, so one
     * notification gives one doSync. The unlocked stopped check ends the loop on the next pass.
     */
    protected void runLoop() throws Exception {
        while (true) {
            if (stopped) {
                return;
            }
            lock.lock();
            try {
                while (!stopped && (running || notified == false)) {
                    try {
                        workReady.await();
                    } catch (Exception e) {
                    }
                }
                notified = false;
            } finally {
                lock.unlock();
            }
            if (!stopped) doSync();
        }
    }

    /**
     * Any pending task is cancelled first, so at most one is armed. A dueTime above zero arms a
     * new one, exactly -1 also cancels the timer, and zero or other negatives only cancel.
     */
    private void scheduleTimeout(long dueTime) {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
            timer.purge();
        }

        if (dueTime > 0) {
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        lock.lock();
                        if (running) {
                            retryCount++;
                            // Trace: retryCount 1 to 3 gives resendPending true and running false;
                            // at 4, resendPending is false and running stays true.
                            resendPending = retryCount < MAX_RETRY_COUNT;
                            running = !(resendPending == true);
                            versionChanged.signal();
                        }
                        lock.unlock();
                    } catch (Exception e) {
                        connection.handleError(" send list version failed ", e);
                    }

                }
            };
            timer.schedule(timeoutTask, dueTime);
        } else if (dueTime == -1) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    public boolean handlePacket(Packet packet) throws Exception {
        return false;
    }

    public void setSyncParameter(SyncParameter syncParameter) {
        this.syncParameter = syncParameter;
    }

    public void setNetworkMonitor(NetworkMonitor netWorkMonitor) {
        this.networkMonitor = netWorkMonitor;
    }

    public NetworkMonitor getNetworkMonitor() {
        return this.networkMonitor;
    }


    public boolean isActive() {
        return this.active;
    }

}
