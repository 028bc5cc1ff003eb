/*
 * Socket-based connection that opens a TCP socket with a ten-second timeout and starts a packet
 * reader and writer on the socket's streams. Outgoing packets are queued through the writer.
 * connectToServer must run before authenticateWithMode, which starts the heartbeat on the writer
 * that connectToServer creates. The connected and authenticated flags back isConnected and
 * isAuthenticated. disconnect clears both flags, stops the reader and writer, closes the socket,
 * then runs the shared teardown. Phase timings go into the static ConnectionStats fields.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

import com.talvetra.honeyapp.foundation.imjson.client.auth.Authentication;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ServerException;
import com.talvetra.honeyapp.foundation.imjson.client.log.Logger2;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PacketContent;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;
import com.talvetra.honeyapp.foundation.imjson.client.writer.PacketReader;
import com.talvetra.honeyapp.foundation.imjson.client.writer.PacketWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SocketConnection extends AbstractConnection {

    /**
     * Milliseconds connectSocket waits for the socket before it gives up.
     */
    public static final int CONNECT_TIMEOUT = 10000;

    protected Socket socket = null;

    private Logger2 socketLogger = getLoggerFactory().createLogger(getClass().getSimpleName());

    private PacketReader reader = null;
    private PacketWriter writer = null;

    private boolean authenticated = false;

    private boolean connected = false;

    public SocketConnection(ConnectionConfig config) {
        super(config);
    }

    @Override
    public void connectToServer() throws Exception {
        // An existing session is torn down first, so calling this again reconnects rather than
        // leaving a second socket open.
        if (isConnected()) {
            disconnect();
        }
        String host = config.getHost();
        int port = config.getPort();

        // All phase timings are zeroed so values from an earlier session are not reported for this
        // one.
        ConnectionStats.connectTime = 0L;
        ConnectionStats.setupTime = 0L;
        ConnectionStats.authTime = 0L;
        ConnectionStats.presenceTime = 0L;
        ConnectionStats.handshakeTime = 0L;

        long s;

        socketLogger.info((Object) ("try connect to server , " + host + ":" + port));
        s = System.currentTimeMillis();
        socket = connectSocket(host, port);
        ConnectionStats.connectTime = System.currentTimeMillis() - s;
        socketLogger.info((Object) ("connect success , " + host + ":" + port));
        // Host and port are recorded only after the socket opens; a failed connect leaves the
        // previous values.
        setHost(host);
        setPort(port);

        s = System.currentTimeMillis();

        connected = true;

        // The reader and writer are created once and reused on later connects, each restarted on
        // the new socket's streams.
        if (writer == null) {
            writer = new PacketWriter(this);
        }
        if (reader == null) {
            reader = new PacketReader(this);
        }
        reader.start(socket.getInputStream());
        writer.start(socket.getOutputStream());

        if (getPacketSecurity() != null) {
            getPacketSecurity().start();
        }
        // Compression from an earlier session is cleared and must be negotiated again through the
        // config.
        config.resetCompress();

        ConnectionStats.setupTime = System.currentTimeMillis() - s;

    }

    private Socket connectSocket(final String host, final int port) throws Exception {
        // Single-element arrays and the AtomicBoolean let the helper thread hand back the socket
        // or the exception, and let it see whether the waiting caller has already given up.
        final Socket[] localSockets = new Socket[1];
        final Exception[] throwables = new Exception[1];
        final Object localLock = new Object();
        final AtomicBoolean timeout = new AtomicBoolean(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking Socket constructor runs on this thread so the caller can stop
                    // waiting after CONNECT_TIMEOUT.
                    Socket newSocket = new Socket(host, port);
                    synchronized (localLock) {
                        localSockets[0] = newSocket;
                        // If the caller has already timed out, the late socket is closed and
                        // discarded.
                        if (timeout.get()) {
                            // 已经超时
                            localSockets[0].close();
                            localSockets[0] = null;
                        }
                    }
                } catch (Exception e) {
                    throwables[0] = e;
                } finally {
                    // Notifies on success and on failure alike, so the waiting caller wakes as
                    // soon as the attempt ends.
                    synchronized (localLock) {
                        localLock.notify();
                    }
                }
            }
        }).start();

        synchronized (localLock) {
            try {
                // Waits at most 10000 ms; an interrupt ends the wait early and is ignored.
                localLock.wait(CONNECT_TIMEOUT);
            } catch (InterruptedException e) {
            }
        }

        if (throwables[0] != null) {
            throw throwables[0];
        }

        // Runs under the lock so that setting timeout and the helper's store cannot cross: either
        // this check sees the socket, or the helper sees timeout and closes the socket.
        synchronized (localLock) {
            if (localSockets[0] == null) {
                timeout.set(true);
                throw new ServerException("[" + host + ":" + port + "] connect timeout, total time=" + CONNECT_TIMEOUT);
            }
        }

        return localSockets[0];
    }

    @Override
    public void flush() throws IOException {
        InputStream is = socket.getInputStream();
        OutputStream os = socket.getOutputStream();

        if (getConfig().isCompressEnabled()) {

        }

        // Points the reader and the writer at the socket's current streams.
        reader.replaceInputStream(is);
        writer.setOutput(os);
    }

    @Override
    public void sendPacket(PacketContent packet) throws Exception {
        // Sending before connectToServer, or after disconnect, throws instead of queuing.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null || writer == null) {
            throw new NullPointerException("Packet or Writer is null.");
        }
        // Only queues the packet; the writer performs the actual write.
        writer.enqueue(packet);
    }

    @Override
    public void stopWriter() {
        if (writer != null) {
            writer.wakeHeartbeat();
        }
    }

    @Override
    public void authenticateWithMode(String username, String password, String resouce, int usermode) throws Exception {

        // Each call creates a fresh authentication handler and registers it under a random
        // five-character id.
        Authentication authentication = getAuthenticationFactory().createListener(this);
        addMsgHandler(IdGenerator.randomString(5), authentication);

        // If this throws, the heartbeat is not started, authenticated stays false and config keeps
        // its old credentials.
        authentication.authenticate(username, password, resouce, config.getClientVersion(), usermode);

        writer.startHeartbeat();

        authenticated = true;
        // The credentials are written back so authenticateWithConfig can repeat this login.
        config.setUserId(username);
        config.setPassword(password);
        config.setResource(resouce);
    }

    @Override
    public void disconnect() {
        // Cleared even when not connected; the rest runs only for a live connection, so a second
        // call does nothing further.
        authenticated = false;
        if (isConnected()) {
            // Cleared first, so sendPacket rejects new packets while teardown runs.
            connected = false;
            if (writer != null) {
                writer.stop();
            }

            if (reader != null) {
                reader.stop();
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    socketLogger.error(e1);
                }
                socket = null;
            }
            // The shared teardown runs after the socket is closed, so listeners receive
            // onDisconnected once the socket is gone.
            super.disconnect();
            socketLogger.info((Object) "Connection disconnected! ");
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean isSecurityEnabled() {
        return config.isCompressEnabled();
    }

    @Override
    public boolean isSecurityReady() {
        return getPacketSecurity() != null && getPacketSecurity().isReady();
    }

    @Override
    public void reportError(String msg, Throwable throwable) {
        socketLogger.error(msg, throwable);
        // Only a live connection is torn down and reported: listeners first get onDisconnected
        // from disconnect and then onError; when already disconnected, the error is only logged.
        if (isConnected()) {
            disconnect();
            for (ConnectionListener listener : getConnectionListeners()) {
                listener.onError(msg, throwable);
            }
        }
    }

}
