/*
 * Singleton that routes Tasks to four worker threads by TaskType. Two workers run their queue one
 * task at a time, one hands tasks to a thread pool, and one hands them to a pool only while the
 * connection is up. init must be called first to store the connection and build the workers; start
 * or startPaused then launches them, and post rejects every task until then. post and the
 * lifecycle methods synchronize on the dispatcher; dispatch does not.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.log.DefaultLoggerFactory;
import com.talvetra.im.core.log.Logger;
import com.talvetra.im.core.log.LoggerFactory;
import com.talvetra.molive.im.util.MoliveExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class PacketDispatcher {

    private static PacketDispatcher instance = null;
    private static LoggerFactory logFactory = new DefaultLoggerFactory();
    private ImConnection connection = null;

    private Logger logger = logFactory.createNamedLogger(getClass().getSimpleName());

    /**
     * The two succession workers run each task on their own thread in arrival order; asyncThread
     * uses a pool, and finesseThread also checks the connection first.
     */
    private DispatchThread successionLongtimeThread = null;
    private DispatchThread successionThread = null;
    private DispatchThread asyncThread = null;
    private DispatchThread finesseThread = null;

    /**
     * started is set only by startDispatchers and cleared by stop; inited becomes true once init
     * has built the workers.
     */
    private boolean paused = false;
    private boolean started = false;
    private boolean inited = false;

    private PacketDispatcher() {
        super();
        this.started = false;
        this.paused = false;
        this.inited = false;
    }

    public static PacketDispatcher getInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    /**
     * Builds the workers without starting them; they run only after start, startPaused or resume.
     */
    public void init(ImConnection connection) {
        this.connection = connection;
        createDispatchers();

        inited = true;
    }

    private void createDispatchers() {
        successionLongtimeThread = new DispatchThread(this.connection);
        successionThread = new DispatchThread(this.connection);
        asyncThread = new ExecutorDispatcher(this.connection);
        finesseThread = new ConnectionDispatcher(this.connection);
    }

    /**
     * Needs init but not start. A task queued here before the workers start is rejected when
     * startDispatchers stops that set.
     */
    public void dispatch(Task task) {
        if (inited) {
            switch (task.type) {
                case AsyncExpress:
                    asyncThread.enqueue(task);
                    break;
                case Succession:
                    successionThread.enqueue(task);
                    break;
                case SuccessionLongtime:
                    successionLongtimeThread.enqueue(task);
                    break;
                case FinesseExpress:
                    finesseThread.enqueue(task);
                    break;
                default:
                    logger.warn("tasktype not support");
                    task.reject();
                    break;
            }
        } else {
            logger.warn("dispather not inited");
            task.reject();
        }
    }

    /**
     * Unlike dispatch, this refuses until the dispatcher is started, and it marks the refused task
     * started before rejecting it.
     */
    public synchronized void post(Task task) {
        if (!this.started) {
            task.markStarted();
            task.reject();
        } else {
            dispatch(task);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return !paused && started;
    }

    public synchronized void start() {
        this.paused = false;
        startDispatchers();
    }

    public synchronized void startPaused() {
        this.paused = true;
        startDispatchers();
    }

    /**
     * A Java thread cannot be started twice, so fresh dispatchers are built on every start; the
     * current set is stopped first, which rejects its queued tasks.
     */
    private void startDispatchers() {
        if (!inited) {
            throw new IllegalStateException("dispather not inited。@see #initIMJConnection(PbConnection)");
        }
        // stop() clears paused, so the requested state is saved and restored. For example,
        // startPaused sets true, stop clears it, and the restore makes the new workers begin
        // paused.
        boolean startPaused = paused;
        stop();
        paused = startPaused;
        createDispatchers();
        successionLongtimeThread.startThread(paused);
        successionThread.startThread(paused);
        asyncThread.startThread(paused);
        finesseThread.startThread(paused);
        started = true;
    }

    public synchronized void stop() {
        // Before init there are no workers and nothing happens. Draining first rejects every
        // waiting task, then shutdown ends each thread.
        if (successionLongtimeThread != null) {
            logger.warn("dispather stoped");
            started = false;
            paused = false;

            successionLongtimeThread.drainQueue();
            successionLongtimeThread.shutdown();

            asyncThread.drainQueue();
            asyncThread.shutdown();

            successionThread.drainQueue();
            successionThread.shutdown();

            finesseThread.drainQueue();
            finesseThread.shutdown();
        }
    }

    public synchronized void pause() {
        // A repeated pause, or a pause before start, only logs a warning. Otherwise each worker
        // finishes its current task and holds the next one it takes; the finesse worker ignores
        // the flag.
        if (paused || !started) {
            logger.warn("pauseDispatcher failed. current status -> mPausing=" + paused + ", mStarting=" + started);
        } else {
            paused = true;
            successionLongtimeThread.pauseThread();
            asyncThread.pauseThread();
            successionThread.pauseThread();
            finesseThread.pauseThread();
        }
    }

    public synchronized void resume() {
        this.paused = false;
        // When not started, resume does a full start with paused false; otherwise it wakes each
        // worker.
        if (!started) {
            startDispatchers();
        } else {
            successionLongtimeThread.resumeThread();
            asyncThread.resumeThread();
            successionThread.resumeThread();
            finesseThread.resumeThread();
        }
    }

    protected static class DispatchThread extends Thread {
        private BlockingQueue<Task> queue = null;
        private ImConnection connection = null;
        private boolean running = true;
        private boolean paused = false;

        public DispatchThread(ImConnection connection) {
            super();
            this.queue = new LinkedBlockingQueue<>();
            this.connection = connection;
        }

        /**
         * Empties the queue without waiting, calling reject on each task removed.
         */
        public void drainQueue() {
            if (queue != null) {
                while (true) {
                    Task task = queue.poll();
                    if (task == null)
                        return;
                    task.reject();
                }
            }
        }

        /**
         * Sets the flag before the thread runs, so a worker started paused holds its first task
         * until resumed.
         */
        public synchronized void startThread(boolean paused) {
            this.paused = paused;
            super.start();
        }

        /**
         * Please call #start(boolean)
         */
        @Override
        @Deprecated
        public synchronized void start() {
            throw new IllegalAccessError("Please call #start(boolean)");
        }

        /**
         * The queue is unbounded, so put does not wait for space; an InterruptedException rejects
         * the task instead.
         */
        public void enqueue(Task task) {
            try {
                queue.put(task);
            } catch (InterruptedException e) {
                task.reject();
            }
        }

        /**
         * The interrupt breaks take or wait. resumeThread also notifies a paused thread so it can
         * see that running is false and leave.
         */
        public void shutdown() {
            running = false;
            super.interrupt();
            if (paused) {
                resumeThread();
            }
        }

        @Override
        public void run() {
            Task task = null;
            while (running) {
                task = null;
                try {
                    // take blocks until a task arrives, and the pause check comes after it, so a
                    // paused worker holds one task it has already taken. An interrupt during take
                    // leaves task null, so nothing is rejected.
                    task = queue.take();
                    waitIfPaused();
                    dispatch(task);
                } catch (InterruptedException e) {
                    // 中断时拒绝执行该任务
                    if (task != null) {
                        task.reject();
                    }
                }
            }
        }

        protected void dispatch(Task task) {
            if (task.isReady(connection)) {
                task.execute();
            } else {
                task.reject();
            }
        }

        /**
         * A single wait, released by resumeThread's notifyAll or by an interrupt, which the loop
         * turns into a reject of the held task.
         */
        protected synchronized void waitIfPaused() throws InterruptedException {
            if (paused) {
                wait();
            }
        }

        public synchronized void resumeThread() {
            this.paused = false;
            notifyAll();
        }

        public boolean isPaused() {
            return this.paused;
        }

        public void pauseThread() {
            this.paused = true;
        }

    }

    protected static class ExecutorDispatcher extends DispatchThread {
        private ThreadPoolExecutor executor = null;
        private ImConnection connection = null;

        public ExecutorDispatcher(ImConnection connection) {
            super(connection);
            executor = new MoliveExecutor(5, 5);
            this.connection = connection;
        }

        /**
         * The pool is shut down once this thread leaves its loop, so no dispatch reaches a
         * shut-down pool; tasks already handed to it still run.
         */
        @Override
        public void run() {
            try {
                super.run();
            } finally {
                executor.shutdown();
            }
        }

        @Override
        protected void dispatch(final Task task) {
            // Tasks from this queue run on the pool, so they can overlap and finish out of order;
            // isReady is checked on the pool thread when the task runs.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    if (task.isReady(connection)) {
                        task.execute();
                    } else {
                        task.reject();
                    }
                }

            });
        }

    }

    protected static class ConnectionDispatcher extends ExecutorDispatcher {
        private ImConnection connection = null;

        public ConnectionDispatcher(ImConnection connection) {
            super(connection);
            this.connection = connection;
        }

        @Override
        protected void dispatch(Task task) {
            // The connection is checked on the dispatch thread before the handoff, and isReady is
            // checked again on the pool thread.
            if (this.connection.isConnected()) {
                super.dispatch(task);
            } else {
                task.reject();
            }
        }

        /**
         * Empty, so pause never holds this worker's tasks.
         */
        @Override
        protected void waitIfPaused() {
        }
    }

}
