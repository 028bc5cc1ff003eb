/*
 * Runs one IM session over a TCP socket. doConnect opens the socket through a helper thread with a
 * bounded wait, then starts a PacketReader and PacketWriter that use PacketDispatcher for parsing
 * and routing. login registers an authenticator as a packet handler, authenticates, and starts
 * keepalive. reset tears down the writer, reader and socket and calls onReconnect on each
 * listener. disconnect, handleError and a doConnect on a live connection all go through reset.
 */
package com.talvetra.molive.impb;

import com.talvetra.im.core.ConnectionConfig;
import com.talvetra.im.core.ConnectionListener;
import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.PacketHandler;
import com.talvetra.im.core.auth.Authenticator;
import com.talvetra.im.core.error.ReceiveFailedException;
import com.talvetra.im.id.IdGenerator;
import com.talvetra.im.io.PacketReader;
import com.talvetra.im.io.PacketWriter;
import com.talvetra.im.core.log.Logger;
import com.talvetra.im.core.packet.Packet;
import com.talvetra.molive.impb.auth.AuthHandlerFactory;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketConnection extends ImConnection {

    public static final int DEFAULT_PORT = 10000;
    protected Socket socket = null;
    private Logger logger = getLoggerFactory().createNamedLogger(getClass().getSimpleName());

    private PacketReader reader = null;
    private PacketWriter writer = null;

    private boolean authenticated = false;
    private boolean connected = false;

    public SocketConnection(ConnectionConfig config) {
        super(config);
        setAuthenticationFactory(new AuthHandlerFactory());
        setPacketParser(new PacketDispatcher());
    }

    @Override
    public void doConnect() throws Exception {
        // Connecting over a live socket first tears it down, which also fires onReconnect on the
        // listeners.
        if (isConnected()) {
            this.reset();
        }

        String host = config.getHost();
        int port = config.getPort();
        //连接IMP——SOCKET
        logger.info("try connect to server , " + host + ":" + port);
        long bt = System.currentTimeMillis();
        socket = connectSocket(host, port);
        // A value of 0 means no read timeout, so the reader blocks until data arrives, the socket
        // closes or an error occurs.
        socket.setSoTimeout(0);
        logger.info("connect success , " + host + ":" + port + " userTime：" + (System.currentTimeMillis() - bt));
        this.setHost(host);
        this.setPort(port);
        this.connected = true;
        // The reader and writer are created once and restarted on each new socket's streams.
        if (writer == null) {
            writer = new PacketWriter(this, getPacketParser());
        }

        if (reader == null) {
            reader = new PacketReader(this, getPacketParser());
        }

        reader.start(socket.getInputStream());
        writer.start(socket.getOutputStream());

        config.resetCompress();
    }

    private Socket connectSocket(final String host, final int port) throws Exception {
        // One-element arrays carry the socket or the exception out of the connect thread;
        // localLock guards them together with the timeout flag.
        final Socket[] localSockets = new Socket[1];
        final Exception[] throwables = new Exception[1];
        Object localLock = new Object();
        final AtomicBoolean timeout = new AtomicBoolean(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket newSocket = new Socket(host, port);
                    synchronized(localLock) {
                        localSockets[0] = newSocket;
                        // If the caller has already given up, the late socket is closed here under
                        // the lock so it is not left open.
                        if(timeout.get()) {
                            localSockets[0].close();
                            localSockets[0] = null;
                        }
                    }
                } catch (Exception e) {
                    throwables[0] = e;
                } finally {
                    // Notifies on failure too, so the waiting caller wakes at once instead of
                    // waiting out the limit.
                    synchronized(localLock) {
                        localLock.notify();
                    }
                }
            }
        }).start();

        synchronized(localLock) {
            try {
                // An interrupt ends the wait early. It is only logged, and the result checks below
                // still run. A connect that has already ended has notified before this wait.
                if (localSockets[0] == null && throwables[0] == null) {
                    // The wait limit is DEFAULT_PORT's value, 10000 ms.
                    localLock.wait(DEFAULT_PORT);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A connect error takes precedence over a timeout, and the thread's exception is rethrown
        // as it is.
        if (throwables[0] != null) {
            throw throwables[0];
        } else {
            synchronized(localLock) {
                if (localSockets[0] == null) {
                    // Setting the flag under the same lock means a socket that arrives later is
                    // closed by the thread.
                    timeout.set(true);
                    throw new ReceiveFailedException("[" + host + ":" + port + "] connect timeout, total time=" + DEFAULT_PORT);
                } else {
                    return localSockets[0];
                }
            }
        }
    }


    @Override
    public void disconnect() throws IOException {
        reset();
    }


    @Override
    public void sendPacket(Packet packet) throws Exception {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null || writer == null) {
            throw new NullPointerException("Packet or Writer is null.");
        }

        writer.send(packet);
    }

    @Override
    public void login(String username, String password, String resouce) throws Exception {
        Authenticator authentication = getAuthenticationFactory().createAuthenticator(this);
        // The authenticator is registered as a packet handler under a random 5-character key
        // before authenticating.
        addHandler(IdGenerator.randomString(5), (PacketHandler) authentication);
        authentication.authenticate();

        // Keepalive starts only after authenticate returns; an exception from it leaves
        // authenticated false and keepalive off.
        writer.startKeepAlive();//开启心跳包

        authenticated = true;
    }

    @Override
    public void reset() {
        authenticated = false;
        logger.info("connect disconnect");
        // Teardown runs only while connected, so repeated resets only clear authenticated and log.
        if (isConnected()) {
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
                } catch (IOException e) {
                    logger.logException(e);
                }
                socket = null;
            }

            super.reset();

            // Iterates an array copy of the listeners, so a listener that changes the list during
            // onReconnect does not disturb the loop.
            for (ConnectionListener listener : this.getConnectionListeners().toArray(new ConnectionListener[0])) {
                listener.onReconnect();
            }

            logger.info("Connection disconnected! ");
        }

    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isLoggedIn() {
        return authenticated;
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the config's compression flag, which doConnect resets.
        return config.isCompressEnabled();
    }

    @Override
    public boolean isClosed() {
        // Reports closed only when a packet security object exists and reports itself closed.
        return null != getPacketSecurity() && getPacketSecurity().isClosed();
    }

    @Override
    public void handleError(String msg, Throwable throwable) {
        logger.debug("connection error" +msg);
        // reset runs first, so listeners get onReconnect from the teardown before onError. An
        // exception from one listener is printed and skips the remaining listeners.
        reset();

        try {
            for (ConnectionListener listener : getConnectionListeners()) {
                listener.onError(msg, throwable);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
