/*
 * init builds the single shared monitor from a Config that Builder fills, with defaults of a 1000
 * ms threshold, enabled, and no log printing. The pause flag and the tick flag are volatile
 * because the lifecycle callbacks and the main-thread tick write them while the watchdog thread
 * reads them.
 */
package com.talvetra.blockmonitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvetra.honeyapp.ActivityLifecycleTracker;

/**
 * Watches the main thread for stalls. A watchdog thread posts a tick to the main thread every
 * threshold; when the tick has not run one threshold later, the main thread is blocked and the
 * listener gets a BlockInfo with the main thread's stack. Watching pauses while the app is in the
 * background.
 */
public class BlockMonitor implements ActivityLifecycleTracker.AppStateListener {

    public interface BlockListener {
        void onBlock(BlockInfo info);
    }

    public static class Config {
        final Context context;
        long thresholdMillis = 1000L;
        boolean enabled = true;
        boolean printLog = false;
        BlockListener listener;

        Config(Context context) {
            this.context = context;
        }
    }

    public static class Builder {
        private final Config config;

        public Builder(Context context) {
            config = new Config(context);
        }

        public Builder setThresholdMillis(long millis) {
            config.thresholdMillis = millis;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder setPrintLog(boolean printLog) {
            config.printLog = printLog;
            return this;
        }

        public Builder setBlockListener(BlockListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * Returns the same Config object the builder fills, so later setter calls on this builder
         * still change it.
         */
        public Config build() {
            return config;
        }
    }

    private static volatile BlockMonitor instance;

    private final Config config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean tickDone;
    private volatile boolean paused;
    private Thread watchdog;

    private BlockMonitor(Config config) {
        this.config = config;
    }

    public static void init(Config config) {
        instance = new BlockMonitor(config);
    }

    public static BlockMonitor getInstance() {
        return instance;
    }

    public synchronized void start() {
        // A disabled config or a running watchdog makes start do nothing, so repeated calls create
        // at most one thread.
        if (!config.enabled || watchdog != null) {
            return;
        }
        watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "BlockMonitor");
        // As a daemon, the watchdog never keeps the process alive on its own.
        watchdog.setDaemon(true);
        watchdog.start();
    }

    public synchronized void stop() {
        if (watchdog != null) {
            // The interrupt wakes the thread from sleep with InterruptedException, which ends
            // watch.
            watchdog.interrupt();
            watchdog = null;
        }
    }

    private void watch() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // While in the background, the loop only sleeps one threshold at a time and posts
                // no ticks.
                if (paused) {
                    Thread.sleep(config.thresholdMillis);
                    continue;
                }
                // Reset before each post, since a stalled earlier tick has already been waited out
                // below.
                tickDone = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tickDone = true;
                    }
                });
                Thread.sleep(config.thresholdMillis);
                // paused is checked again because the app may have gone to the background during
                // the sleep; a missed tick is not reported then. With the 1000 ms default, a tick
                // that hasn't run 1000 ms after posting counts as a block.
                if (!tickDone && !paused) {
                    reportBlock();
                    // wait for the stalled tick, so one stall is reported once
                    while (!tickDone && !Thread.currentThread().isInterrupted()) {
                        Thread.sleep(config.thresholdMillis);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void reportBlock() {
        // The stack text comes from the throwable returned by BlockError.createMainThreadError,
        // rendered with Log.getStackTraceString.
        String stack = Log.getStackTraceString(BlockError.createMainThreadError());
        BlockInfo info = new BlockInfo(stack);
        if (config.printLog) {
            info.logBlockInfo();
        }
        // The listener runs on the watchdog thread, not the main thread.
        if (config.listener != null) {
            config.listener.onBlock(info);
        }
    }

    /**
     * The lifecycle callbacks only flip the volatile flag. The watchdog picks it up at its next
     * check.
     */
    @Override
    public void onBackground() {
        paused = true;
    }

    @Override
    public void onForeground() {
        paused = false;
    }
}
