/*
 * Runs background work on lazily created, process-wide ThreadPoolExecutor instances. Each
 * synchronized getter builds its pool on the first call and returns the same one after. Every pool
 * built here uses an unbounded LinkedBlockingQueue and, unless a handler is passed in,
 * RejectedTaskHandler, so extra tasks wait in the queue rather than start new threads. shutdownAll
 * and shutdownDownload stop pools and null their fields, so the next getter call builds a fresh
 * pool. The newDefaultExecutor and newSingleExecutor factories return unshared pools that nothing
 * here tracks or shuts down.
 */
package com.talvetra.framework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppThreadPool extends ThreadPoolExecutor {

  /**
   * Defaults for the no-argument constructor. keepAliveSeconds also serves the constructors that
   * take no keep-alive, and every constructor counts time in timeUnit.
   */
  private static final int corePoolSize = 2;
  private static final int maxPoolSize = 10;
  private static final int keepAliveSeconds = 2;
  private static final TimeUnit timeUnit = TimeUnit.SECONDS;

  private static ThreadPoolExecutor ioExecutor = null;
  private static ThreadPoolExecutor cacheExecutor = null;
  private static ThreadPoolExecutor downloadExecutor = null;
  private static ThreadPoolExecutor uiExecutor = null;

  private static ThreadPoolExecutor scheduleExecutor = null;
  private static ThreadPoolExecutor uploadExecutor = null;
  private static ThreadPoolExecutor singleExecutor = null;
  private static ThreadPoolExecutor dualExecutor = null;
  private static ThreadPoolExecutor lowPriorityExecutor = null;
  private static ThreadPoolExecutor serialExecutor = null;
  private static ThreadPoolExecutor pairExecutor = null;
  private static ExecutorService cpuExecutor = null;
  private static ThreadPoolExecutor taskExecutor = null;
  private static ThreadPoolExecutor batchExecutor = null;

  private AppThreadPool() {
    // With an unbounded queue the executor adds threads beyond corePoolSize only when the queue
    // refuses a task, which it does not while it has room. So at most corePoolSize threads run and
    // the maximum has no effect. Keep-alive applies only to threads above the core count.
    super(corePoolSize, maxPoolSize, keepAliveSeconds, timeUnit, new LinkedBlockingQueue<Runnable>(), new RejectedTaskHandler());
  }

  public AppThreadPool(int corePoolSize, int maximumPoolSize) {
    super(corePoolSize, maximumPoolSize, keepAliveSeconds, timeUnit, new LinkedBlockingQueue<Runnable>(), new RejectedTaskHandler());
  }

  public AppThreadPool(int corePoolSize, int maximumPoolSize, int keepAliveTime) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, new LinkedBlockingQueue<Runnable>(), new RejectedTaskHandler());
  }

  public AppThreadPool(int corePoolSize, int maximumPoolSize, RejectedExecutionHandler handler) {
    // The caller's handler replaces RejectedTaskHandler for this pool.
    super(corePoolSize, maximumPoolSize, keepAliveSeconds, timeUnit, new LinkedBlockingQueue<Runnable>(), handler);
  }

  public static ThreadPoolExecutor newDefaultExecutor() {
    return new AppThreadPool();
  }

  @Override
  protected void finalize() {
    super.finalize();
  }

  /**
   * The class-level lock means concurrent first callers still get one pool. The field keeps that
   * pool until shutdownAll clears it.
   */
  public static synchronized ThreadPoolExecutor getIoExecutor() {
    if (ioExecutor == null) {
      ioExecutor = new AppThreadPool(10, 10);
    }
    return ioExecutor;
  }

  public static synchronized ThreadPoolExecutor getCacheExecutor() {
    if (cacheExecutor == null) {
      cacheExecutor = new AppThreadPool(10, 10);
    }
    return cacheExecutor;
  }

  public static synchronized ThreadPoolExecutor getDownloadExecutor() {
    if (downloadExecutor == null) {
      downloadExecutor = new AppThreadPool(3, 3);
    }
    return downloadExecutor;
  }

  public static synchronized ThreadPoolExecutor getScheduleExecutor() {
    if (scheduleExecutor == null) {
      scheduleExecutor = new AppThreadPool(5, 10);
    }
    return scheduleExecutor;
  }

  public static synchronized ThreadPoolExecutor getUploadExecutor() {
    if (uploadExecutor == null) {
      uploadExecutor = new AppThreadPool(5, 10);
    }
    return uploadExecutor;
  }

  /**
   * One thread with a FIFO queue, so tasks run one at a time in submission order.
   */
  public static synchronized ThreadPoolExecutor getSingleExecutor() {
    if (singleExecutor == null) {
      singleExecutor = new AppThreadPool(1, 1);
    }
    return singleExecutor;
  }

  public static synchronized ThreadPoolExecutor getDualExecutor() {
    if (dualExecutor == null) {
      // Runs on one thread despite a maximum of 2, for the queue reason given at the constructor.
      dualExecutor = new AppThreadPool(1, 2);
    }
    return dualExecutor;
  }

  public static synchronized ThreadPoolExecutor getUiExecutor() {
    if (uiExecutor == null) {
      uiExecutor = new AppThreadPool(5, 10);
    }
    return uiExecutor;
  }

  public static synchronized void shutdownDownload() {
    if (downloadExecutor != null) {
      try {
        // shutdownNow interrupts running downloads and discards queued ones. The empty catch keeps
        // a failure here from reaching the caller.
        downloadExecutor.shutdownNow();
      } catch (Exception e) {

      }
      // Clearing the field lets getDownloadExecutor build a new pool on its next call.
      downloadExecutor = null;
    }
  }

  public static synchronized ThreadPoolExecutor getLowPriorityExecutor() {
    if (lowPriorityExecutor == null) {
      lowPriorityExecutor = new AppThreadPool(4, 10);
    }
    return lowPriorityExecutor;
  }

  public static synchronized ThreadPoolExecutor getSerialExecutor() {
    if (serialExecutor == null) {
      serialExecutor = new AppThreadPool(1, 1);
    }
    return serialExecutor;
  }

  /**
   * Every call returns a new pool, and the caller is responsible for shutting it down.
   */
  public static ThreadPoolExecutor newSingleExecutor() {
    return new AppThreadPool(1, 1);
  }

  public static synchronized ThreadPoolExecutor getPairExecutor() {
    if (pairExecutor == null) {
      pairExecutor = new AppThreadPool(2, 2);
    }
    return pairExecutor;
  }

  public static synchronized ExecutorService getCpuExecutor() {
    if (cpuExecutor == null) {
      // The pool is sized once, to the processor count seen on the first call.
      int ncpu = Runtime.getRuntime().availableProcessors();
      cpuExecutor = new AppThreadPool(ncpu, ncpu);
    }
    return cpuExecutor;
  }

  public static synchronized ThreadPoolExecutor getTaskExecutor() {
    if (taskExecutor == null) {
      taskExecutor = new AppThreadPool(1, 1);
    }
    return taskExecutor;
  }

  public static synchronized ThreadPoolExecutor getBatchExecutor() {
    if (batchExecutor == null) {
      batchExecutor = new AppThreadPool(3, 3);
    }
    return batchExecutor;
  }

  /**
   * The first six pools stop with shutdownNow, interrupting running tasks and discarding queued
   * ones. The serial, dual, pair and cpu pools are left running.
   */
  public static synchronized void shutdownAll() {
    if (taskExecutor != null) {
      try {
        taskExecutor.shutdownNow();
      } catch (Exception e) {

      }
      taskExecutor = null;
    }
    if (batchExecutor != null) {
      try {
        batchExecutor.shutdownNow();
      } catch (Exception e) {

      }
      batchExecutor = null;
    }
    if (ioExecutor != null) {
      try {
        ioExecutor.shutdownNow();
      } catch (Exception e) {

      }
      ioExecutor = null;
    }
    if (cacheExecutor != null) {
      try {
        cacheExecutor.shutdownNow();
      } catch (Exception e) {

      }
      cacheExecutor = null;
    }
    if (downloadExecutor != null) {
      try {
        downloadExecutor.shutdownNow();
      } catch (Exception e) {

      }
      downloadExecutor = null;
    }
    if (uiExecutor != null) {
      try {
        uiExecutor.shutdownNow();
      } catch (Exception e) {

      }
      uiExecutor = null;
    }

    // From here on shutdown is used, so tasks already queued still finish and only new submissions
    // are refused.
    if (lowPriorityExecutor != null) {
      try {
        lowPriorityExecutor.shutdown();
      } catch (Exception e) {

      }
      lowPriorityExecutor = null;
    }

    if (scheduleExecutor != null) {
      try {
        scheduleExecutor.shutdown();
      } catch (Exception e) {

      }
      scheduleExecutor = null;
    }

    if (uploadExecutor != null) {
      try {
        uploadExecutor.shutdown();
      } catch (Exception e) {

      }
      uploadExecutor = null;
    }

    if (singleExecutor != null) {
      try {
        singleExecutor.shutdown();
      } catch (Exception e) {

      }
      singleExecutor = null;
    }
  }

  /**
   * Called when a pool refuses a task, such as after shutdown. It only logs and returns, so the
   * task is dropped without running and execute does not throw.
   */
  private static class RejectedTaskHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
      TaggedLogger log = new TaggedLogger(this);
      String imageId = "";
      log.print("rejectedExecution, 一个线程被取消, " + imageId);
    }

  }

}
