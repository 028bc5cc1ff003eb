/*
 * Performs the login handshake on an IM connection. authenticate builds a Sauth protobuf from the
 * connection config and the current key holder, registers this object as the handler for the
 * packet's id, sends the packet and blocks. The reply arrives in matches on another thread, which
 * parses it, completes the key exchange and notifies connection listeners, or records an
 * AuthenticationException. The two threads share done, error and one lock/condition pair, so the
 * caller wakes when matches finishes or after 100 seconds.
 */
package com.talvetra.molive.impb.auth;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.honeyapp.foundation.util.DigestUtil;
import com.talvetra.im.core.ConnectionConfig;
import com.talvetra.im.core.ConnectionListener;
import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.PacketHandler;
import com.talvetra.im.core.auth.AuthenticationException;
import com.talvetra.im.core.auth.Authenticator;
import com.talvetra.im.core.error.SendFailedException;
import com.talvetra.im.core.log.Logger;
import com.talvetra.molive.impb.bean.DownProtos;
import com.talvetra.molive.impb.bean.UpProtos;
import com.talvetra.molive.impb.codec.DownParser;
import com.talvetra.molive.impb.codec.IdGenerator;
import com.talvetra.molive.impb.packet.Packet;
import com.talvetra.molive.impb.packet.UpSauthPacket;
import com.talvetra.molive.impb.cipher.CipherSelector;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AuthHandler implements Authenticator, PacketHandler<Packet> {

    private ImConnection connection = null;
    private Lock lock = null;
    private Condition condition = null;
    private boolean done = false;
    private boolean interrupted = false;

    /**
     * Written by matches and rethrown by sendAndWait; it stays null when a Sauth reply was
     * processed without raising anything.
     */
    private Exception error;
    private Logger logger = ImConnection.getLoggerFactory().createNamedLogger("PBPacketReader-");

    public  AuthHandler(ImConnection connection) {
        this.connection = connection;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
    }

    @Override
    public void authenticate() throws Exception {
        // The reset runs before anything is read from the key holder, so the public key and
        // generated key below come from the state after the reset.
        CipherSelector.getInstance().createProvider().reset();
        ConnectionConfig config = this.connection.getConfig();
        // The user field is the uid with "@android" appended, so uid 1234 gives "1234@android";
        // version and message id are sent in decimal string form, and the session id is sent only
        // as its digest.
        UpProtos.Sauth auth = UpProtos.Sauth.newBuilder()
                .setU(config.getUid() + "@android")
                .setV("" + config.getClientVersion())
                .setSid(DigestUtil.digest(config.getSessionId()))
                .setGuest(config.isGuest())
                .setMsgid(""+IdGenerator.nextId())
                .setRole(config.getRoleType())
                .setDeviceid(config.getDeviceInfo())
                .setCflag(config.getKeyFieldVersion())
                .setPk(CipherSelector.getInstance().getKeyHolder().getPublicKeyBase64())
                .setHismsg(true)
                .setRoomid(config.getRoomId())
                .build();

        logger.info("DeviceInfo:" + config.getDeviceInfo());
        logger.info("pkL:" + CipherSelector.getInstance().getKeyHolder().getPublicKeyBase64());
        logger.info("pkH:" + CipherSelector.getInstance().getKeyHolder().getLocalPublicKey());

        final byte[] encodeKey = CipherSelector.getInstance().createProvider().generateKey();
        final UpSauthPacket packet = new UpSauthPacket(encodeKey, auth);
        // Registering before sending means a reply keyed by this packet's id already has a handler
        // when it arrives.
        this.connection.addHandler(packet.getId(), this);
        sendAndWait(packet);
    }
    private void sendAndWait(Packet packet) throws Exception {
        try {
            // The lock is held from before the send until awaitNanos releases it, so matches
            // cannot set done and signal in that gap and the wakeup cannot be missed.
            this.lock.lock();
            this.done = false;
            this.connection.sendPacket(packet);

            // wait up to 100 seconds for the auth reply
            long to = TimeUnit.SECONDS.toNanos(100);
            while (true) {
                if (this.interrupted) {
                    throw new InterruptedException(packet.describe());
                }
                if (this.done) {
                    break;
                }
                if (to <= 0) {
                    break;
                }
                // awaitNanos returns the time left, so an early wakeup keeps the overall limit:
                // woken after 30 s, to becomes about 70e9 ns and the loop waits again.
                to = this.condition.awaitNanos(to);
            }
            if (this.interrupted) {
                throw new InterruptedException(packet.describe());
            }
            // Running out of time without a reply becomes a SendFailedException; a reply that
            // carried a failure is rethrown as recorded.
            if (!this.done) {
                throw new SendFailedException(packet.describe());
            }
            if (this.error != null) {
                throw this.error;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void interrupt() {
    }

    @Override
    public void handle(Object pattern, PacketHandler handler) {
    }

    @Override
    public boolean matches(Packet packet) throws Exception {
        try {
            final GeneratedMessageV3 message = DownParser.parsePacket(packet);
            if (message instanceof DownProtos.Sauth) {
                final DownProtos.Sauth statusPacket = (DownProtos.Sauth) message;
                // The reply's downstream key goes to the provider, and the server's public key and
                // the uid go to the key holder, before listeners are told the connection is up.
                CipherSelector.getInstance().createProvider().setUserId(statusPacket.getDownAesKey());
                CipherSelector.getInstance().getKeyHolder().authenticate(statusPacket.getUpPk(), this.connection.getConfig().getUid());

                for (ConnectionListener listener : this.connection.getConnectionListeners()) {
                    listener.onConnected();
                }
            } else if (message instanceof DownProtos.RetMsg) {
                final DownProtos.RetMsg statusPacket = (DownProtos.RetMsg) message;
                // The server's error code and message become the exception the waiting caller
                // receives.
                this.error = new AuthenticationException(statusPacket.getEc(), statusPacket.getEm());
            } else {
                this.error = new AuthenticationException(-1, "login fail message packet type error");
            }
        } catch (Exception e) {
            this.error = e;
        } finally {
            // wake up the thread waiting in sendAndWait
            this.lock.lock();
            try {
                this.done = true;
                this.condition.signal();
            } catch (Exception e2) {
                this.error = e2;
            } finally {
                this.lock.unlock();
            }
        }
        // Always reports the packet as matched; failures travel through error, not through the
        // return value.
        return true;
    }

}
