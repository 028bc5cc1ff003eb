/*
 * Routes IM tasks to four worker threads by task type: one sequential queue for ordinary tasks,
 * another for long-running tasks, a pooled worker for unordered async tasks, and a pooled worker
 * that sends only while the connection is connected. init(connection) must come first.
 * awaitResume() or resumeThread() then start the workers unpaused or paused; pauseThread() and
 * restart() toggle them; isPaused() stops them and fails their queued tasks. enqueue passes tasks
 * on only while the workers are started.
 */
package com.talvetra.molive.im.base;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.molive.im.task.BaseTask;
import com.talvetra.molive.im.util.MoliveExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 任务分发器<br>
 */
public abstract class TaskDispatcher {

    /**
     * Connection handed to every worker; set by init.
     */
    private AbstractConnection connection = null;

    /**
     * Single worker thread that takes tasks in FIFO order and runs each one on itself, so tasks in
     * one queue never overlap.
     */
    protected static class QueueDispatcher extends Thread {
        private BlockingQueue<BaseTask> queue = null;

        private AbstractConnection connection = null;

        private boolean running = true;

        private boolean paused = false;

        public QueueDispatcher(AbstractConnection connection) {
            super();
            queue = new LinkedBlockingQueue<BaseTask>();
            this.connection = connection;
        }

        /**
         * Fails every task still queued, without waiting for new ones.
         */
        public void drainQueue() {
            BaseTask task = null;
            while (true) {
                task = queue.poll();
                if (task == null) {
                    return;
                }
                task.onFailure();
            }
        }

        /**
         * paused is set before the thread starts, so the first task taken already honours it.
         */
        public synchronized void startThread(boolean paused) {
            this.paused = paused;
            super.start();
        }

        @Override
        @Deprecated
        public synchronized void start() {
            // Blocks plain start() so that the paused state is always chosen explicitly.
            throw new IllegalAccessError("Please call #start(boolean)");
        }

        /**
         * 任务入队列
         *
         * @param task
         */
        public void enqueue(BaseTask task) {
            try {
                // The queue is unbounded, so put returns at once; an interrupt fails the task
                // instead of dropping it.
                queue.put(task);
            } catch (InterruptedException e) {
                task.onFailure();
                new TaggedLogger(this).error(e);
            }
        }

        /**
         * 停止分发<br>
         */
        public void stopThread() {
            // stop in thread
            running = false;
            // The interrupt wakes take() or wait(), and the loop then sees running as false and
            // ends.
            super.interrupt();

            if (paused) {
                // Releases a thread parked in awaitResume so that it can leave the loop.
                this.resumeThread();
            }
        }

        @Override
        public void run() {
            while (running) {
                BaseTask pkt = null;
                try {
                    // The task is taken before the pause check, so a paused worker holds one task;
                    // if the worker is interrupted while holding it, that task gets onFailure.
                    pkt = queue.take();
                    // 取到一个任务，如处于暂停状态则等待
                    awaitResume();
                    this.dispatch(pkt);

                } catch (InterruptedException e) {
                    new TaggedLogger(this).error(e);
                    if (pkt != null) {
                        pkt.onFailure();
                    }
                }
            }

        }

        /**
         * 在当前线程上同步执行任务
         *
         * @param task the task to run
         */
        protected void dispatch(BaseTask task) {
            // send decides the outcome: true leads to onSuccess, false to onFailure.
            if (task.send(connection)) {
                task.onSuccess();
            } else {
                task.onFailure();
            }
        }

        /**
         * 停顿线程
         *
         * @throws InterruptedException
         */
        protected synchronized void awaitResume() throws InterruptedException {
            // Waits once; resumeThread's notifyAll, or an interrupt, lets it continue.
            if (paused) {
                wait();
            }
        }

        /**
         * 唤醒线程
         */
        public synchronized void resumeThread() {
            paused = false;
            notifyAll();
        }

        /**
         * @return 是否暂停
         */
        public boolean isPaused() {
            return paused;
        }

        public void pauseThread() {
            paused = true;
        }
    }

    /**
     * Same queue thread, but each task is handed to an executor, so tasks can run concurrently and
     * finish out of order.
     */
    protected static class PoolDispatcher extends QueueDispatcher {

        private ThreadPoolExecutor executor = null;

        /**
         * Kept separately because the parent's connection field is private.
         */
        private AbstractConnection connection = null;

        public PoolDispatcher(AbstractConnection connection) {
            super(connection);
            executor = new MoliveExecutor(5, 5);
            this.connection = connection;
        }

        @Override
        public void run() {
            try {
                super.run();
            } finally {
                // The queue thread has ended, so no more tasks reach this pool.
                executor.shutdown();
            }
        }

        @Override
        protected void dispatch(final BaseTask task) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    if (task.send(connection)) {
                        task.onSuccess();
                    } else {
                        task.onFailure();
                    }
                }
            });

        }
    }

    /**
     * Executor-backed worker that fails a task at dispatch time when the connection is down.
     */
    protected static class ConnectedDispatcher extends PoolDispatcher {
        private AbstractConnection connection = null;

        public ConnectedDispatcher(AbstractConnection connection) {
            super(connection);
            this.connection = connection;
        }

        @Override
        protected void dispatch(BaseTask task) {
            // The connection is checked when the task is taken, not when it was queued.
            if (connection.isConnected()) {
                super.dispatch(task);
            } else {
                task.onFailure();
            }
        }

        /**
         * Empty override: pause requests never block this worker.
         */
        @Override
        protected void awaitResume() {

        }
    }

    /**
     * 长耗时任务队列工作线程
     */
    private QueueDispatcher longDispatcher = null;

    /**
     * 顺序任务执行队列工作线程
     */
    private QueueDispatcher sequenceDispatcher = null;

    /**
     * 异步队列工作线程池<br>
     * 多个包不保证顺序
     */
    private QueueDispatcher asyncDispatcher = null;

    /**
     * 优先处理的线程池。长连接连上时则立刻开始处理
     */
    private QueueDispatcher finesseDispatcher = null;

    /**
     * 是否暂停
     */
    private boolean paused = false;
    /**
     * 是否启动
     */
    private boolean started = false;
    /**
     * 已初始化
     */
    private boolean initialized = false;

    private TaggedLogger logger = new TaggedLogger(this);

    protected TaskDispatcher() {
        super();
        this.started = false;
        this.paused = false;
        this.initialized = false;
    }

    /**
     * Must run before any start call; it also creates the workers so that dispatch has targets.
     */
    public void init(AbstractConnection connection) {
        this.connection = connection;
        this.createDispatchers();
        this.initialized = true;
    }

    private void createDispatchers() {
        longDispatcher = new QueueDispatcher(connection);
        sequenceDispatcher = new QueueDispatcher(connection);
        asyncDispatcher = new PoolDispatcher(connection);
        finesseDispatcher = new ConnectedDispatcher(connection);
    }

    public void dispatch(BaseTask task) {
        if (this.initialized) {
            // Routes by task type; an unknown type, or a call before init, ends in onFailure.
            switch (task.type) {
                case AsyncExpress:
                    asyncDispatcher.enqueue(task);
                    break;
                case Succession:
                    sequenceDispatcher.enqueue(task);
                    break;
                case SuccessionLongtime:
                    longDispatcher.enqueue(task);
                    break;
                case FinesseExpress:
                    finesseDispatcher.enqueue(task);
                    break;
                default:
                    // fail
                    logger.error("tasktype not support");
                    task.onFailure();
                    break;
            }
        } else {
            logger.error("dispather not inited");
            task.onFailure();
        }
    }

    /**
     * 任务入队列
     *
     * @param task
     */
    public synchronized void enqueue(BaseTask task) {
        // Tasks offered while the workers are not started fail immediately.
        if (started) {
            this.dispatch(task);
        } else {
            task.onFailure();
        }
    }

    /**
     * Returns only whether the workers are started.
     */
    public boolean drainQueue() {
        return started;
    }

    /**
     * True when the workers are started and not paused.
     */
    public boolean stopThread() {
        return !paused && started;
    }

    /**
     * Starts fresh workers in the unpaused state.
     */
    public synchronized void awaitResume() {
        this.paused = false;
        this.startDispatchers();
    }

    /**
     * 以暂停状态启动分发线程
     */
    public synchronized void resumeThread() {
        // Starts fresh workers in the paused state; tasks queue up until restart().
        this.paused = true;
        this.startDispatchers();
    }

    private void startDispatchers() {
        // Throws unless init has supplied a connection.
        if (initialized == false) {
            throw new IllegalStateException("dispather not inited。@see #initIMJConnection(IMJConnection)");
        }

        // Workers that are already running are stopped first, which fails their queued tasks; new
        // ones are then built because a Thread can be started only once.
        if (started) {
            // stop dispather
            this.isPaused();
        }
        // 创建必要在线程里的对象
        this.createDispatchers();
        // 重启线程
        longDispatcher.startThread(paused);
        sequenceDispatcher.startThread(paused);
        asyncDispatcher.startThread(paused);
        finesseDispatcher.startThread(paused);

        started = true;
    }

    /**
     * Stops all four workers: each queue is drained with onFailure, then its thread is told to
     * end. started is cleared first, so enqueue rejects new tasks.
     */
    public synchronized void isPaused() {
        logger.error("dispather stoped");
        started = false;
        paused = false;

        longDispatcher.drainQueue();
        longDispatcher.stopThread();

        asyncDispatcher.drainQueue();
        asyncDispatcher.stopThread();

        sequenceDispatcher.drainQueue();
        sequenceDispatcher.stopThread();

        finesseDispatcher.drainQueue();
        finesseDispatcher.stopThread();
    }

    public synchronized void pauseThread() {
        // Only a started, unpaused dispatcher pauses; otherwise the state is logged and left
        // unchanged. ConnectedDispatcher does not block on the flag.
        if (!paused && started) {// NOSONAR
            paused = true;
            longDispatcher.pauseThread();
            asyncDispatcher.pauseThread();
            sequenceDispatcher.pauseThread();
            finesseDispatcher.pauseThread();
        } else {
            logger.error("pauseDispather failed. current status -> mPausing=" + paused + ", mStarting=" + started);
        }
    }

    public synchronized void restart() {
        paused = false;
        // If the workers were never started, or were stopped, restart starts fresh unpaused ones;
        // otherwise it wakes the paused ones.
        if (!started) {
            this.startDispatchers();
        } else {
            longDispatcher.resumeThread();
            asyncDispatcher.resumeThread();
            sequenceDispatcher.resumeThread();
            finesseDispatcher.resumeThread();
        }
    }
}
