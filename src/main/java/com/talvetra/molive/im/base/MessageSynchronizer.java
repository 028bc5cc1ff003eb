/*
 * Runs a message sync exchange over an IM connection on its own thread: run sends the stored list
 * versions, repeats msg-syn requests until the server reports nothing remaining, then sleeps until
 * a push arrives and syncs again. handlePacket takes incoming packets, records newer list
 * versions, and turns msg-ack and msg-psh into signals on two conditions of one lock. That lock
 * guards awaitingAck, hasMore, pushReceived and timeoutCount. A Timer task retries or fails an
 * unanswered sync, and destroy stops the loops and wakes both waiters.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.clip.ActionTargetEvent;
import com.talvetra.honeyapp.foundation.event.bus.EventPoster;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ClientErrorException;
import com.talvetra.honeyapp.foundation.imjson.client.log.Logger2;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;
import com.talvetra.honeyapp.foundation.imjson.client.sync.NetworkMonitor;
import com.talvetra.honeyapp.foundation.imjson.client.sync.SyncLvsPacket;
import com.talvetra.honeyapp.foundation.imjson.client.sync.SyncProperties;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSynchronizer implements Runnable {
  /**
   * Sentinel that destroy passes to scheduleTimeout; unlike 0, which only cancels the pending
   * task, it also cancels the Timer itself.
   */
  private final int pendingVersion = -1;
  private final Condition ackCondition;
  private final Condition pushCondition;
  private final Lock lock;
  private SyncProperties syncProperties;
  private NetworkMonitor networkMonitor;
  private AbstractConnection connection;
  private Logger2 logger;
  private TimerTask timeoutTask;
  private Timer timer;
  private boolean awaitingAck;
  private boolean hasMore;
  private boolean stopped;
  private boolean running;
  private int timeoutCount;

  private boolean pushReceived;

  public MessageSynchronizer(AbstractConnection connection, SyncProperties syncParameter) {
    pushReceived = false;
    this.lock = new ReentrantLock();
    this.ackCondition = lock.newCondition();
    this.pushCondition = lock.newCondition();

    syncProperties = null;
    networkMonitor = null;
    this.connection = null;
    // A random five-character suffix gives each instance its own log tag.
    this.logger =
        AbstractConnection.getLoggerFactory().createLogger(
            getClass().getSimpleName() + "-" + IdGenerator.randomString(5).toLowerCase());
    timeoutTask = null;
    // Timer(String) runs one non-daemon thread for the timeout tasks until destroy cancels it.
    timer = new Timer(MessageSynchronizer.class.getSimpleName());
    awaitingAck = false;
    hasMore = false;
    stopped = false;
    running = true;
    timeoutCount = 0;
    this.connection = connection;
    syncProperties = syncParameter;
  }

  @Override
  public void run() {
    this.logger.debug("molive Synchronizer launched");
    try {
      // If any step throws, including the sync timeout raised in requestSync, the error is
      // reported to the connection and running becomes false.
      sendLocalVersions();
      requestSync();
      processLoop();
    } catch (Exception e) {
      connection.reportError("Synchronizer error", e);
    } finally {
      running = false;
    }
  }

  protected void sendLocalVersions() throws Exception {

    JSONObject lvs = this.syncProperties.getListVersions();
    // Nothing is sent when no versions are stored or the stored object is empty.
    if (lvs != null && lvs.length() > 0) {
      SyncLvsPacket packet = new SyncLvsPacket(this.syncProperties);
      packet.setLvs(lvs);
      packet.sendTo(this.connection);
    }
  }

  protected void requestSync() throws Exception {
    do {
      this.lock.lock();
      try {
        // Set before the request goes out, so an ack that arrives quickly still finds a flag to
        // clear.
        this.awaitingAck = true;
      } finally {
        this.lock.unlock();
      }
      IMJPacket packet = new IMJPacket();
      packet.setAction("msg-syn");
      // The net field is added only when a monitor is set and reports a type above 0.
      if (this.networkMonitor != null && networkMonitor.getNetType() > 0)
        packet.putField("net", this.networkMonitor.getNetType());
      this.connection.sendPacket(packet);

      this.lock.lock();
      try {
        while (this.awaitingAck) {
          try {
            // A 60 s wait that ends without a signal just loops, and interrupts are ignored; only
            // handlePacket, the timeout task or destroy clear awaitingAck.
            this.ackCondition.awaitNanos(TimeUnit.SECONDS.toNanos(60));
            if (this.awaitingAck && timeoutCount >= 4)
              throw new ClientErrorException("sync timeout");
          } catch (InterruptedException e) {
          }
        }
      } finally {
        this.lock.unlock();
      }

      // After each ack, the stored versions, which the ack may just have replaced, are sent back
      // before deciding whether to loop.
      if (!this.stopped) {
        sendLocalVersions();
      }
    } while (this.hasMore && (!this.stopped));

    this.lock.lock();
    try {
      this.timeoutCount = 0;
    } finally {
      this.lock.unlock();
    }
  }

  public void destroy() {
    this.lock.lock();
    this.timeoutCount = 0;
    this.stopped = true;
    // Cancels any pending timeout and the Timer, so no further timeout can be scheduled
    // afterwards.
    this.scheduleTimeout(pendingVersion);
    this.pushCondition.signalAll();
    // Clearing awaitingAck and hasMore lets requestSync leave both of its loops.
    if (this.awaitingAck) {
      this.awaitingAck = false;
      this.hasMore = false;
      this.ackCondition.signalAll();
    }
    this.lock.unlock();
    logger.debug("Synchronizermolive destoryed");
  }

  protected void processLoop() throws Exception {

    while (!stopped) {
      this.lock.lock();
      try {
        // Waits until a push has arrived and no ack is outstanding; several pushes in that time
        // collapse into one sync, because the flag is a boolean.
        while (!this.stopped && (this.awaitingAck || !this.pushReceived)) {
          try {
            this.pushCondition.await();
          } catch (Exception e) {
          }
        }
        this.pushReceived = false;
      } finally {
        this.lock.unlock();
      }

      if (!this.stopped) {
        requestSync();
      }
    }
  }

  private void scheduleTimeout(long time /* ms */) {
    // Any earlier task is cancelled first, so at most one timeout is pending; a time of 0 does
    // nothing more than this.
    if (timeoutTask != null) {
      timeoutTask.cancel();
      timeoutTask = null;
      timer.purge();
    }
    if (time > 0) {
      timeoutTask = new TimerTask() {
        @Override
        public void run() {
          try {
            lock.lock();
            if (awaitingAck) {
              timeoutCount++;
              // Trace: the first three firings give counts 1, 2 and 3, set hasMore and clear
              // awaitingAck, so requestSync sends msg-syn again; the fourth leaves awaitingAck
              // true and hasMore false, and the waiter throws "sync timeout".
              hasMore = timeoutCount < 4 ? true : false;
              awaitingAck = timeoutCount < 4 ? false : true;
              ackCondition.signal();
            }

            logger.warn("sync timeout");
            lock.unlock();
          } catch (Exception e) {
            connection.reportError(" send list version failed ", e);
          }
        }

      };

      this.timer.schedule(timeoutTask, time);
    } else if (time == pendingVersion) {
      // -1 stops the timer for good
      if (timer != null) {
        timer.cancel();
        timer.purge();
      }
    }
  }

  public boolean handlePacket(IMJPacket packet) throws JSONException, Exception {

    boolean isHandled = false;

    // An event with the action and the connection's host and port is posted for every packet,
    // handled or not.
    EventPoster.post(new ActionTargetEvent(packet.getAction(),this.connection.getHost(),connection.getPort()));

    // A packet that carries both lv and lt re-arms a 15 s timeout and updates the version of list
    // lt.
    if (packet.hasField("lv") && packet.hasField("lt")) {
      scheduleTimeout(15000); // 15 s
      long lv = packet.getLongField("lv");
      String lt = packet.getStringField("lt");

      // Versions must strictly increase: with 5 stored, lv 5 is dropped and reported as handled,
      // while lv 6 goes into both the lvs object and the per-list entry.
      if (lv <= syncProperties.getListVersion(lt)) {
        logger.warn("ListVersion error. Must be greater than "
            + syncProperties.getListVersion(lt));
        return true;
      }

      JSONObject lvsJsonObject = syncProperties.getListVersions();
      if (lvsJsonObject == null) {
        lvsJsonObject = new JSONObject();
        syncProperties.setListVersions(lvsJsonObject);
      }
      lvsJsonObject.put(lt, lv);
      syncProperties.setListVersion(lt, lv);
    }

    if ("msg-ack".equals(packet.getAction())) {

      lock.lock();
      try {
        JSONObject lvs = packet.getJSONObjectField("lvs");
        // The ack's lvs replace the stored map, or clear it when they are absent or empty.
        if (lvs != null && lvs.length() != 0)
          syncProperties.setListVersions(lvs);
        else
          syncProperties.setListVersions((JSONObject) null);

        this.timeoutCount = 0;
        this.awaitingAck = false;
        // A remain of 1 makes requestSync send another msg-syn.
        this.hasMore = packet.getIntField("remain") == 1 ? true : false;

        scheduleTimeout(0);
        this.ackCondition.signal();
      } finally {
        lock.unlock();
      }
      isHandled = true;
    } else if ("msg-psh".equals(packet.getAction())) {
      lock.lock();
      try {
        // processLoop reads this flag and clears it.
        this.pushReceived = true;
        this.pushCondition.signal();
      } finally {
        lock.unlock();
      }
      isHandled = true;
    }

    // False for any action other than msg-ack and msg-psh, except after the early return above.
    return isHandled;
  }

  public void setSyncProperties(SyncProperties syncParameter) {
    this.syncProperties = syncParameter;
  }

  public void setNetworkMonitor(NetworkMonitor netWorkMonitor) {
    this.networkMonitor = netWorkMonitor;
  }

  public NetworkMonitor getNetworkMonitor() {
    return this.networkMonitor;
  }

  public boolean isRunning() {
    return this.running;
  }
}
