/*
 * Runs periodic timeout checks on a HandlerThread's looper: each MSG_CHECK message scans
 * pendingTasks, reports every task older than maxExecTime whose id is not in ignoredTasks, then
 * re-posts itself after checkStep while stopped is false. Checks lock on the class object, the
 * same monitor that guards the static id sequence. Task ids come from a wrapping counter. Three
 * LogWriter variants send reports to event statistics, nowhere, or logcat at error level.
 */
package com.talvetra.molive.data.timeout;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.statistic.event.EventReporter;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TimeoutHandler extends Handler {

    public static final boolean DEBUG = false;
    private static final int MSG_CHECK = 0x03;

    private final TimeoutConfig configuration;


    private static TaggedLogger logger = new TaggedLogger("DBTimeoutHandler");
    /**
     * Only read and written inside the static synchronized nextSequence.
     */
    private static long sequence;

    private static TimeoutHandler instance;

    public static synchronized long nextSequence() {
        // After MAX_VALUE - 1 is returned, the next call resets to 0 and returns 0, so MAX_VALUE
        // is never handed out and ids start repeating from 0.
        if (sequence == Long.MAX_VALUE) {
            sequence = 0;
        }
        return sequence++;
    }

    public static void init(TimeoutConfig configuration) {
    }

    public static TimeoutHandler getInstance() {
        return instance;
    }

    public static void reset() {
        logger.debug("reset");
        instance = null;
    }

    /**
     * Static and keyed by task id, shared by all instances; tasks listed here are never reported.
     */
    private static HashMap<Long, CheckBean> ignoredTasks = new HashMap<>();
    private HashMap<Long, CheckBean> pendingTasks = new HashMap<>();

    private TimeoutHandler(HandlerThread thread, TimeoutConfig configuration) {
        super(thread.getLooper());
        this.configuration = configuration;
    }

    public static long generateId() {
        long id;
        id = nextSequence();
        return id;
    }

    public static void onTaskFinished(long id) {
    }


    /**
     * Starts true, so scheduleNextCheck does not re-post until this is cleared; stop() lets a
     * running check finish but ends the cycle.
     */
    private boolean stopped = true;

    public void onStart() {
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK:
                logger.debug("进行检查");
                checkTimeouts();
                scheduleNextCheck();
                break;
        }
    }

    private void checkTimeouts() {
        // Same monitor as the static synchronized nextSequence, so id generation waits while a
        // scan runs.
        synchronized (TimeoutHandler.class) {
            logger.debug("检查存在的每个实例");
            boolean found = false;
            long current = System.currentTimeMillis();
            for (Long key : pendingTasks.keySet()) {
                CheckBean checkBean = pendingTasks.get(key);
                // Math.abs treats a start time ahead of the clock like one behind it; with
                // maxExecTime 4000, start 10000 and current 15000, the gap 5000 exceeds 4000 and
                // the task is reported.
                if (Math.abs(current - checkBean.getStartTime()) > configuration.maxExecTime) {
                    // Looks up the bean's own task id, not the map key it is stored under.
                    if (!ignoredTasks.containsKey(checkBean.getTaskId())) {
                        found = true;
                        checkBean.setExecTime(Math.abs(current - checkBean.getStartTime()));
                        // A task still pending is reported again on every later check, with its
                        // execTime refreshed each time.
                        configuration.logger.write(checkBean.toString());
                    }
                }
            }
            if (found) {
                logger.error("找到超时对象!!!");
            } else {
                logger.debug("没有找到超时对象");
            }
        }
    }

    private void scheduleNextCheck() {
        if (!stopped) {
            logger.debug("发送继续检查命令");
            // Uses checkStep, 4000 ms unless configured otherwise.
            sendEmptyMessageDelayed(MSG_CHECK, configuration.checkStep);
        }
    }

    /**
     * Appends frames 0 to 5, six in all, as the break comes after the sixth is appended.
     */
    public void logCallStack() {
        int MAX_NUMBER = 4;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < stack.length; i++) {
            StackTraceElement ste = stack[i];
            stringBuilder.append(("[" + i + "]" + ste.getClassName() + "."
                    + ste.getMethodName() + "/" + ste.getFileName() + " " + ste.getLineNumber())).append("\n");
            if (i > MAX_NUMBER) break;
        }
    }

    public static class StatisticLogger implements LogWriter {
        @Override
        public void write(String logValue) {
            // Wraps the report in an Exception so the event reporter can record it as one.
            EventReporter.getInstance().reportException(new Exception(logValue));
        }
    }

    public static class SilentLogger implements LogWriter {

        private static final com.talvetra.framework.utils.TaggedLogger logger = new com.talvetra.framework.utils.TaggedLogger("FileImpl");
        private static final Lock lock = new ReentrantLock();

        @Override
        public void write(String logValue) {
// ignore
        }

    }


    /**
     * TimeoutConfig.Builder falls back to this writer when no logger is set.
     */
    public static class LogcatLogger implements LogWriter {

        com.talvetra.framework.utils.TaggedLogger logger = new com.talvetra.framework.utils.TaggedLogger("DBTimeoutHandler");

        @Override
        public void write(String logValue) {
            logger.error(logValue);
        }
    }

}
