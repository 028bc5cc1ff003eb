/*
 * Supplies thread pools: a ThreadPoolExecutor subclass whose constructors fix the queue and the
 * rejection policy, plus static getters that build named shared pools on first use. The pools stay
 * in static fields until shutdownAll or shutdownWorkerPool closes them and sets the fields to
 * null. Every constructor uses an unbounded LinkedBlockingQueue, so the queue never refuses a task
 * and a pool does not grow past its core count. Rejections therefore come from tasks handed to a
 * pool after it has been shut down.
 */
package com.talvetra.honeyapp.foundation.imjson.client.pool;

import com.talvetra.framework.utils.TaggedLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools extends ThreadPoolExecutor {

	private static final int DEFAULT_CORE_SIZE = 2;
	private static final int DEFAULT_MAX_SIZE = 10;
	private static final int KEEP_ALIVE_SECONDS = 2;
	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

	/**
	 * 默认的线程池, 2-10个线程
	 */
	private ThreadPools() {
		super(DEFAULT_CORE_SIZE, DEFAULT_MAX_SIZE, KEEP_ALIVE_SECONDS, 
				KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>(), 
				new LoggingRejectedHandler());
	}

	public ThreadPools(int coreThreadCount, int maxThreadCount) {
		super(coreThreadCount, maxThreadCount, KEEP_ALIVE_SECONDS,
				KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>(), 
				new LoggingRejectedHandler());
	}
	
	/**
	 * keepAliveTime is read in seconds; for example, 30 lets an idle thread above the core count
	 * live for 30 seconds.
	 */
	public ThreadPools(int coreThreadCount, int maxThreadCount, int keepAliveTime) {
		super(coreThreadCount, maxThreadCount, keepAliveTime,
				KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>(), 
				new LoggingRejectedHandler());
	}

	public ThreadPools(int coreThreadCount, int maxThreadCount, RejectedExecutionHandler rejectedExecutionHandler) {
		super(coreThreadCount, maxThreadCount, KEEP_ALIVE_SECONDS,
				KEEP_ALIVE_UNIT, new LinkedBlockingQueue<Runnable>(), rejectedExecutionHandler);
	}
	
	/**
	 * Returns a new pool on each call, so the caller owns it and must shut it down, since no
	 * static field keeps it.
	 */
	public static ThreadPoolExecutor newDefaultPool() {
		return new ThreadPools();
	}

	@Override
	protected void finalize() {
		super.finalize();
	}

	/**
	 * 最多10个线程
	 */
	private static ThreadPoolExecutor ioPool = null;
	
	/**
	 * 最多10个线程
	 */
	private static ThreadPoolExecutor sendPool = null;

	/**
	 * 3个线程
	 */
	private static ThreadPoolExecutor workerPool = null;

	/**
	 * callback thread pool: 5-10threads
	 */
	private static ThreadPoolExecutor callbackPool = null;
	/**
	 * 同时只处理4个
	 */
	private static ThreadPoolExecutor lazyPool = null;
	
	
	/**
	 * Synchronized, so concurrent first calls build one pool with 10 core and 10 max threads.
	 */
	public static synchronized ThreadPoolExecutor getIoPool() {
		if (ioPool == null) {
			ioPool = new ThreadPools(10, 10);
		}
		return ioPool;
	}
	
	public static ThreadPoolExecutor getSendPool() {
		if (sendPool == null) {
			sendPool = new ThreadPools(10, 10);
		}
		return sendPool;
	}

	public static ThreadPoolExecutor getWorkerPool() {
		if (workerPool == null) {
			workerPool = new ThreadPools(3, 3);
		}
		return workerPool;
	}
	public static ThreadPoolExecutor getCallbackPool() {
		if (callbackPool == null) {
			callbackPool = new ThreadPools(5, 10);
		}
		return callbackPool;
	}
	
	/**
	 * shutdownNow interrupts running tasks and discards queued ones; nulling the field makes the
	 * next getWorkerPool build a fresh pool instead of returning a terminated one.
	 */
	public static void shutdownWorkerPool() {
		if(workerPool!=null) {
			try {
				workerPool.shutdownNow();
			} catch(Exception ignore) {
			}
			workerPool = null;
		}
	}

	public static ThreadPoolExecutor getLazyPool() {
		if (lazyPool == null) {
			lazyPool = new ThreadPools(4, 10);
		}
		return lazyPool;
	}
	
	// shared single-thread pool
	private static ThreadPoolExecutor singlePool = null;

	public static ThreadPoolExecutor getSinglePool() {
		if (singlePool == null) {
			singlePool = new ThreadPools(1, 1);
		}
		return singlePool;
	}

	/**
	 * Unlike getSinglePool, each call gives a separate one-thread pool that runs its tasks in
	 * submit order and belongs to the caller.
	 */
	public static ThreadPoolExecutor newSinglePool() {
		return new ThreadPools(1, 1);
	}
	
	
	private static ThreadPoolExecutor		dualPool	= null;

	public static synchronized ThreadPoolExecutor getDualPool() {
		if (dualPool == null) {
			dualPool = new ThreadPools(2, 2);
		}

		return dualPool;
	}
	
	private static ExecutorService cpuPool = null;
	
	public static ExecutorService getCpuPool() {
		if (cpuPool == null) {
			// Sized to the processor count when first built; for example, 8 processors give 8
			// threads, and later calls reuse that pool.
			int c = Runtime.getRuntime().availableProcessors();
			cpuPool = new ThreadPools(c, c); 
		}
		return cpuPool;
	}
	
	private static ThreadPoolExecutor	singleLogPool	= null;

	public static ThreadPoolExecutor getSingleLogPool() {
		if (singleLogPool == null) {
			singleLogPool = new ThreadPools(1, 1);
		}

		return singleLogPool;
	}
	
	private static ThreadPoolExecutor		triplePool	= null;

	public static ThreadPoolExecutor getTriplePool() {
		if (triplePool == null) {
			triplePool = new ThreadPools(3, 3);
		}

		return triplePool;
	}
	
	/**
	 * Shuts down seven pools; the single, dual and cpu pools are left running. Each field is
	 * nulled so its getter builds a new pool later, and exceptions are swallowed so one failure
	 * does not stop the rest.
	 */
	public static void shutdownAll() {
		if(singleLogPool!=null) {
			try {
				singleLogPool.shutdownNow();
			} catch (Exception ignore) {
			}
			singleLogPool = null;
		}
		if(triplePool!=null) {
			try {
				triplePool.shutdownNow();
			} catch (Exception ignore) {
			}
			triplePool = null;
		}
		
		if(ioPool!=null) {
			try {
				ioPool.shutdownNow();
			} catch (Exception ignore) {
			}
			ioPool = null;
		}
		if(sendPool!=null) {
			try {
				sendPool.shutdownNow();
			} catch (Exception ignore) {
			}
			sendPool = null;
		}
		if(workerPool!=null) {
			try {
				workerPool.shutdownNow();
			} catch (Exception ignore) {
			}
			workerPool = null;
		}
		if(callbackPool!=null) {
			try {
				callbackPool.shutdownNow();
			} catch(Exception e) {
			}
			callbackPool = null;
		}		
		if(lazyPool!=null) {
			try {
				// The lazy pool uses shutdown rather than shutdownNow, so its running and queued
				// tasks still finish.
				lazyPool.shutdown();;
			} catch (Exception e) {
			}
			lazyPool = null;			
		}
	}
	
	/**
	 * Logs the rejection and does nothing else, so the task is dropped and no exception reaches
	 * the submitter.
	 */
	private static class LoggingRejectedHandler implements RejectedExecutionHandler {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			TaggedLogger log = new TaggedLogger(this);
			String imageId="";
			log.info("rejectedExecution, 一个线程被取消, " + imageId);
		}
	}
}
