/*
 * Sends one packet over an ImConnection and blocks the caller until a reply arrives, the request
 * is cancelled or the time runs out. sendAndWait registers this object under the packet's id as
 * both handler and interruptible, sends the packet, then waits. A reply passed to matches, or a
 * call to interrupt, sets a flag under the shared lock and signals the condition that
 * waitForResponse sleeps on. The responded and cancelled flags are read and written only while
 * that lock is held.
 */
package com.talvetra.im.core.packet;

import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.Interruptible;
import com.talvetra.im.core.PacketHandler;
import com.talvetra.im.core.error.ResponseTimeoutException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 阻塞式的请求发送控制
 * 阻塞控制 timeout和重发，直到有返回。
 */
public class SyncRequest<T extends BasePacket> implements Interruptible,
        PacketHandler, Packet {

    private T packet;
    private T response;
    private ImConnection connection;

    /**
     * Counts wait periods, not extra sends: the default 1 gives one wait of timeoutSeconds and no
     * resend, and 3 gives up to three waits and two resends.
     */
    private int retryCount = 1;
    private int timeoutSeconds = 30;
    private boolean responded = false;
    private boolean cancelled = false;

    private Lock lock = null;
    private Condition responseCondition = null;

    public SyncRequest(ImConnection connection, T packet) {
        this.packet = packet;
        this.connection = connection;

        lock = new ReentrantLock();
        responseCondition = lock.newCondition();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int resendCount) {
        this.retryCount = resendCount;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int resendInterval) {
        this.timeoutSeconds = resendInterval;
    }

    public ImConnection getConnection() {
        return connection;
    }

    public boolean isResponded() {
        return this.responded;
    }

    /**
     * 在connection上发送packet。
     */
    public T sendAndWait() throws Exception {
        try {
            // Registration comes before the send, so a reply that arrives at once still finds this
            // handler; the finally block removes both entries on every exit path.
            connection.addInterruptable(this.getId(), this);
            connection.addHandler(this.getId(), this);
            connection.sendPacket(packet);
            // With zero retries or a timeout of zero or less, the packet is sent and null is
            // returned without waiting.
            if (!canRetry())
                return null;
            waitForResponse();
            return response;
        } finally {
            connection.removeInterruptable(this.getId());
            connection.removeHandler(this.getId());
        }
    }

    protected void waitForResponse() throws Exception {
        // The decrement happens after the test, so the body runs retryCount times, and the resend
        // check below sees how many waits are left after this one.
        while (retryCount-- > 0) {
            try {
                this.lock.lock();
                long nanosTimeout = TimeUnit.SECONDS.toNanos(this.timeoutSeconds);
                // awaitNanos returns the time still left, so a spurious wakeup resumes waiting for
                // the remainder instead of restarting the full timeout.
                while (!cancelled && !responded && (nanosTimeout > 0L))
                    nanosTimeout = responseCondition.awaitNanos(nanosTimeout);

                // Cancellation is checked first, so an interrupt wins over a reply that arrived
                // during the same wait.
                if (cancelled) {
                    throw new InterruptedException(this.packet.toString());
                } else if (responded) {
                    break;
                } else if (retryCount > 0) {
                    connection.sendPacket(packet);
                }
            } catch (Exception ex) {
                throw ex;
            } finally {
                this.lock.unlock();
            }
        }

        // Reached when every wait ran out without a reply.
        if (!responded) {
            throw new ResponseTimeoutException("response timeout by [ " + packet.toString() + " ]");
        }
    }

    @Override
    public boolean matches(Packet packet) throws Exception {
        this.lock.lock();

        try {
            // Any packet passed here is taken as the response; which packets reach this handler
            // depends on the connection's registration under getId.
            this.response = (T) packet;
            this.responded = true;
            this.responseCondition.signal();

        } catch (Exception ex) {

        } finally {
            this.lock.unlock();
        }
        return true;
    }

    public boolean canRetry() {
        return retryCount > 0 && timeoutSeconds > 0;
    }

    @Override
    public void handle(Object pattern, PacketHandler adapter) {

    }

    @Override
    public void interrupt() {
        this.lock.lock();
        try {
            this.cancelled = true;
            this.responseCondition.signal();
        } catch (Exception ex) {

        } finally {
            this.lock.unlock();
        }
    }

    /**
     * getData is called twice, so the wrapped packet's getData runs twice.
     */
    public boolean hasData() throws Exception {
        return (getData() != null && getData().length > 0);
    }

    @Override
    public byte[] getData() throws Exception {
        return packet.getData();
    }

    @Override
    public byte[] getExtra() throws Exception {
        return packet.getExtra();
    }

    @Override
    public String getId() {
        // Delegates to the wrapped packet; this id is also the key under which the request
        // registers with the connection.
        return this.packet.getId();
    }

    @Override
    public String getTag() {
        return this.packet.getTag();
    }

}
