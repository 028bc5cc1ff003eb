/*
 * Runs one SAUTH handshake on a connection: a subclass builds the auth packet and calls
 * sendAndWait, which sends it and blocks until a reply, an interrupt or a 15-second timeout. The
 * connection routes incoming "sauth2" and "disconn" packets to matchReceive, which processes them,
 * records any failure in lastError and then wakes the waiting thread. The replied and cancelled
 * flags and the condition are shared between the waiting thread and the threads that call
 * matchReceive and interrupt, and all of them go through the same lock. sendAndWait rethrows
 * lastError, so errors raised on the receiving side surface in the caller.
 */
package com.talvetra.molive.im.sauthv2;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionListener;
import com.talvetra.honeyapp.foundation.imjson.client.Interruptable;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.auth.ExtendedConnectionListener;
import com.talvetra.honeyapp.foundation.imjson.client.log.ImjLogger;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ClientErrorException;
import com.talvetra.honeyapp.foundation.imjson.client.errors.CodedDetailedException;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ErrorCodeException;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.LiveLuaScriptUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * <pre>
 * SAUTH协议校验实现。
 * 校验包：{action:sauth2,v:版本,u:用户id,et:加密类型,pk:加密公匙}
 * </pre>
 */
public abstract class AbstractAuthHandler implements ExtendedConnectionListener, Interruptable,
        PacketHandler {

    /**
     * Builds the two-digit encryption key from the first two digits found in the hash of v plus a
     * fixed suffix, with each '0' turned into '1', so the result is always between 11 and 99. For
     * example, a hash starting "a3f0…" gives '3' and then '0'→'1', so the key is 31. If the hash
     * has fewer than two digits, the shorter string is parsed, and a hash with no digits makes
     * parseInt throw NumberFormatException.
     */
    public static int computeEKey(String v) {
        StringBuilder bu = new StringBuilder(3);
        String sum = StringUtils.hash(v + "1602");
        for (char c : sum.toCharArray()) {
            if (Character.isDigit(c)) {
                if (c == '0')
                    c = '1';
                bu.append(c);
            }
            if (bu.length() == 2) {
                break;
            }
        }
        return Integer.parseInt(bu.toString());
    }

    protected AbstractConnection connection = null;
    /**
     * One lock guards replied and cancelled and the wake-up, and condition is the only wait point:
     * sendAndWait waits on it, while interrupt and matchReceive signal it.
     */
    protected Lock lock = null;
    protected Condition condition = null;

    /**
     * replied is set true by matchReceive after every reply it handles and reset to false by
     * sendAndWait before each send. cancelled is set by interrupt and is cleared only by the
     * subclasses at the start of each attempt.
     */
    protected boolean replied = false;
    protected boolean cancelled = false;
    protected ImjLogger logger = AbstractConnection.getLoggerFactory().getLogger("SAuthentication");;

    /**
     * Set by processAuthResponse, processDisconnect or the catch blocks in matchReceive, and
     * rethrown by sendAndWait. sendAndWait never clears it, so callers must reset it before each
     * attempt or an old error is thrown again.
     */
    protected Exception lastError;
    /**
     * 加密类型错误重试次数
     */
    protected int retryCount = 0;

    /**
     * Does nothing; the subclasses register this handler for their actions through
     * connection.addActionHandler instead.
     */
    @Override
    public void registerHandler(String action, PacketHandler handler) {
    }

    public AbstractAuthHandler(AbstractConnection connection) {
        this.connection = connection;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
    }

    @Override
    public void interrupt() {
        lock.lock();
        try {
            // Setting cancelled under the lock before signalling lets the waiting loop see it and
            // make sendAndWait throw InterruptedException.
            this.cancelled = true;
            condition.signal();
        } catch (Exception e) {
            //do nothing
        } finally {
            lock.unlock();
        }
    }

    /**
     * 发送包，并且等待反馈
     * 
     * @param outgoing
     *            要发送的包
     * @throws Exception
     */
    protected void sendAndWait(IMJPacket outgoing) throws Exception {
        try {
            lock.lock();

            // Clearing replied before the send keeps an earlier reply from ending this wait. The
            // lock is held across sendPacket, so matchReceive cannot set replied and signal until
            // awaitNanos releases the lock.
            replied = false;
            connection.sendPacket(outgoing);

            // 15秒
            long time = TimeUnit.SECONDS.toNanos(15);

            // awaitNanos returns the time still left, so the loop keeps one 15-second budget
            // across spurious wake-ups, and a value of zero or less means the time ran out.
            while (!cancelled && !replied && time > 0) {
                time = condition.awaitNanos(time);
            }

            // Cancellation is checked before the reply, so an interrupt wins even if a reply also
            // arrived.
            if (cancelled) {
                throw new InterruptedException(outgoing.getText());
            }

            if (!replied) {
                throw new ClientErrorException(outgoing.getText());
            }

            // A reply did arrive, but its processing failed or the server returned a non-zero ec.
            if (lastError != null) {
                throw lastError;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean matchReceive(IMJPacket incoming) throws JSONException, Exception {
        logger.info("-->matchReceive");
        try {

            logger.info("-->matchReceive, pos 1");
            // A null packet is not processed, but the finally block still marks it as replied and
            // wakes the waiter.
            if (incoming == null)
                return true;

            String action = incoming.getAction();
            if ("sauth2".equals(action)) {

                logger.info("-->matchReceive, pos 2");
                processAuthResponse(incoming);
            } else if ("disconn".equals(action)) {

                logger.info("-->matchReceive, pos 3");
                processDisconnect(incoming);
            }
            // Packets with other actions are ignored, yet they still count as a reply through the
            // finally block below.
            return true;
        } catch (Exception e) {
            // Processing errors are stored for sendAndWait to rethrow instead of propagating, and
            // matchReceive still returns true.
            lastError = e;
        } finally {
            logger.info("-->matchReceive, pos 4");
            // This always runs, even after an error, so the waiting thread wakes right away
            // instead of waiting for the timeout.
            lock.lock();
            try {
                replied = true;
                condition.signal();
            } catch (Exception e) {
                lastError = e;
            } finally {
                lock.unlock();
            }
        }

        return true;
    }

    /**
     * 处理认证回复内容
     */
    public void processAuthResponse(IMJPacket incoming) throws JSONException, IOException {
        // getInt throws if "ec" is missing, and matchReceive stores that exception as lastError.
        int errorCode = incoming.getInt("ec");
        if (errorCode != 0) {
            String detail = incoming.optString("em", "");
            this.lastError = new ErrorCodeException(errorCode, detail);

            logger.info("-->processSauth, pos 2");

            // For 400 the server's "et" value is saved for later handshakes, and lastError still
            // makes sendAndWait throw, which lets the subclasses retry.
            if (errorCode == 400) {
                int etype = incoming.getInt("et");
                logger.debug("change etype = " + etype);
                EncryptTypeStore.getInstance().setEncryptType(etype);
            } else if (errorCode == 409) {
                // Codes 409 and 410 get the same handling: the connection is dropped and every
                // listener gets the error packet.
                connection.disconnect();
                for (ConnectionListener listener : connection.getConnectionListeners()) {
                    listener.onErrorPacket(errorCode, detail, incoming);
                }

            } else if (errorCode == 410) {
                connection.disconnect();
                for (ConnectionListener listener : connection.getConnectionListeners()) {
                    listener.onErrorPacket(errorCode, detail, incoming);
                }
            }
            logger.info("-->processSauth, pos 3");
        } else {
            logger.info("-->processSauth, pos 4");

            // Optional fields from a successful reply update the connection config only when
            // present.
            if (incoming.has("uver")) {
                connection.getConfig().setUserVersion(incoming.getInt("uver"));
            }

            if (incoming.has("cflag")) {
                connection.getConfig().setCflag(incoming.getString("cflag"));
            }
            logger.info("-->processSauth, pos 5");

            if (incoming.has("up")) {
                LiveLuaScriptUtil.getInstance().loadConfig();
            }

            // The reply is passed to the packet security layer to update, and then its settings
            // are applied.
            if (connection.getPacketSecurity() != null) {
                logger.info("-->processSauth, pos 6");
                connection.getPacketSecurity().update(incoming);
                connection.getPacketSecurity().apply();
            }

            for (ConnectionListener listener : connection.getConnectionListeners()) {
                listener.onPacket(incoming);
            }

            logger.info("-->processSauth, pos 6");
        }
    }

    /**
     * 处理断开连接包
     */
    public void processDisconnect(IMJPacket incoming) {
        // A missing "ec" becomes -1, and the raw packet text is kept in the exception.
        int errorCode = incoming.optInt("ec", -1);
        String detail = incoming.optString("em", "");
        String rawXml = incoming.toString();
        this.lastError = new CodedDetailedException(errorCode, detail, rawXml);
        // The connection is dropped before the listeners are told, so they see it already
        // disconnected.
        connection.disconnect();

        for (ConnectionListener listener : connection.getConnectionListeners()) {
            listener.onErrorPacket(errorCode, detail, incoming);
        }
    }

}
