/*
 * Provides thread pools in two ways: constructors for unshared pools, and lazily created shared
 * pools, each behind its own synchronized getter. A shared pool is reused until a shutdown method
 * stops it and clears its field, and the next getter call then builds a new one. Every constructor
 * uses an unbounded LinkedBlockingQueue, so by ThreadPoolExecutor's rules extra tasks wait in the
 * queue and a pool never grows past its core size. For the same reason tasks are rejected only
 * after shutdown, and RejectionLogger logs them.
 */
package com.talvetra.molive.im.util;

import com.talvetra.framework.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MoliveExecutor extends ThreadPoolExecutor {

    /**
     * Core size of the no-argument constructor; MAX_THREADS would only be reached if the queue
     * could fill.
     */
    private static final int MIN_THREADS = 2;

    /**
     * Max threads to use in the thread pool in case.
     */
    private static final int MAX_THREADS = 10;

    /**
     * Keep alive time for threads in the thread pool, in seconds
     */
    private static final int KEEP_ALIVE_SECONDS = 2;

    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private static ThreadPoolExecutor defaultPool = null;
    private static ThreadPoolExecutor commandPool = null;
    private static ThreadPoolExecutor taskPool = null;
    private static ThreadPoolExecutor burstPool = null;
    private static ThreadPoolExecutor heavyPool = null;
    private static ThreadPoolExecutor serialPool = null;
    private static ThreadPoolExecutor pairPool = null;
    private static ExecutorService cpuPool = null;
    private static ThreadPoolExecutor singlePool = null;
    private static ThreadPoolExecutor tripleThreadPool = null;

    private MoliveExecutor() {
        // Two core threads, a maximum of 10, and a 2 s keep-alive.
        super(MIN_THREADS, MAX_THREADS, KEEP_ALIVE_SECONDS, KEEP_ALIVE_UNIT, new LinkedBlockingQueue(),
                new RejectionLogger());
    }

    public MoliveExecutor(int minActive, int maxActive) {
        super(minActive, maxActive, KEEP_ALIVE_SECONDS, KEEP_ALIVE_UNIT, new LinkedBlockingQueue(),
                new RejectionLogger());
    }

    /**
     * keeptime is counted in seconds, because the unit is fixed.
     */
    public MoliveExecutor(int minActive, int maxActive, int keeptime) {
        super(minActive, maxActive, keeptime, KEEP_ALIVE_UNIT, new LinkedBlockingQueue(),
                new RejectionLogger());
    }

    public MoliveExecutor(int minActive, int maxActive, RejectedExecutionHandler executionHandler) {
        super(minActive, maxActive, KEEP_ALIVE_SECONDS, KEEP_ALIVE_UNIT, new LinkedBlockingQueue(), executionHandler);
    }

    /**
     * Each call returns a new, unshared pool with 2 core threads.
     */
    public static ThreadPoolExecutor createExecutor() {
        return new MoliveExecutor();
    }

    @Override
    protected void finalize() {
        super.finalize();
    }

    public static synchronized ThreadPoolExecutor getDefaultPool() {
        if (defaultPool == null)
            defaultPool = new MoliveExecutor(10, 10);
        return defaultPool;
    }

    public static synchronized ThreadPoolExecutor getCommandPool() {
        if (commandPool == null)
            commandPool = new MoliveExecutor(10, 10);
        return commandPool;
    }

    public static synchronized ThreadPoolExecutor getTaskPool() {
        if (taskPool == null)
            taskPool = new MoliveExecutor(3, 3);
        return taskPool;
    }

    public static synchronized ThreadPoolExecutor getBurstPool() {
        // Runs at most 5 threads in practice, because the unbounded queue keeps it at its core
        // size.
        if (burstPool == null)
            burstPool = new MoliveExecutor(5, 10);
        return burstPool;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; the next getTaskPool call builds
     * a fresh pool.
     */
    public static void shutdownTaskPool() {
        if (taskPool != null) {
            try {
                taskPool.shutdownNow();
            } catch (Exception e) {
            }
            taskPool = null;
        }
    }

    public static synchronized ThreadPoolExecutor getHeavyPool() {
        if (heavyPool == null)
            heavyPool = new MoliveExecutor(4, 10);
        return heavyPool;
    }

    public static synchronized ThreadPoolExecutor getSerialPool() {
        if (serialPool == null)
            serialPool = new MoliveExecutor(1, 1);
        return serialPool;
    }

    /**
     * Returns a new one-thread pool on every call, unlike getSerialPool, which shares one.
     */
    public static ThreadPoolExecutor createSerialExecutor() {
        return new MoliveExecutor(1, 1);
    }

    public static synchronized ThreadPoolExecutor getPairPool() {
        if (pairPool == null)
            pairPool = new MoliveExecutor(2, 2);
        return pairPool;
    }

    public static synchronized ExecutorService getCpuPool() {
        if (cpuPool == null) {
            // Sized to the processor count at the first call, for example 8 threads on 8 cores.
            int coreCount = Runtime.getRuntime().availableProcessors();
            cpuPool = new MoliveExecutor(coreCount, coreCount);
        }
        return cpuPool;
    }

    public static synchronized ThreadPoolExecutor getSinglePool() {
        if (singlePool == null)
            singlePool = new MoliveExecutor(1, 1);
        return singlePool;
    }

    public static synchronized ThreadPoolExecutor getTripleThreadPool() {
        if (tripleThreadPool == null)
            tripleThreadPool = new MoliveExecutor(3, 3);
        return tripleThreadPool;
    }

    /**
     * Stops the single, triple, default, command, task, burst and heavy pools and clears their
     * fields; the serial, pair and cpu pools are left as they are, and exceptions are ignored.
     */
    public static void shutdownAll() {
        if (singlePool != null) {
            try {
                singlePool.shutdownNow();
            } catch (Exception e) {

            }
            singlePool = null;
        }

        if(tripleThreadPool != null){
            try{
                tripleThreadPool.shutdownNow();
            }catch(Exception e){

            }

            tripleThreadPool = null;
        }

        if (defaultPool != null) {
            try {
                defaultPool.shutdownNow();
            } catch (Exception e) {

            }

            defaultPool = null;
        }

        if (commandPool != null) {
            try {
                commandPool.shutdownNow();
            } catch (Exception e) {

            }
            commandPool = null;
        }

        if (taskPool != null) {
            try {
                taskPool.shutdownNow();
            } catch (Exception e) {

            }
            taskPool = null;
        }

        if (burstPool != null) {
            try {
                burstPool.shutdownNow();
            } catch (Exception e) {

            }
            burstPool = null;
        }

        if (heavyPool != null) {

            try {
                // shutdown, unlike the shutdownNow used for the other pools, lets the heavy pool's
                // queued tasks still run.
                heavyPool.shutdown();
            } catch (Exception e) {

            }
            heavyPool = null;
        }

    }

    /**
     * Logs a rejected task and drops it; ThreadPoolExecutor's default handler would throw
     * RejectedExecutionException.
     */
    private static class RejectionLogger implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Logger log = new Logger(this);
            String imageId = "";
            log.info("rejectedExecution, 一个线程被取消, " + imageId);
        }
    }
}
