/*
 * Socket-based IM connection. connectToServer opens a TCP socket to the configured host and port
 * with a bounded wait, attaches its streams to a PacketReader and PacketWriter, and starts packet
 * security if one is set. The login methods run an authenticator over that socket, start the
 * writer's heartbeat and store the credentials in the shared config. Connected and logged-in state
 * are two flags that disconnect clears, and reportError tears down the connection before notifying
 * listeners. joinRoom replaces any message synchronizer with one for the given room on a fresh
 * single-thread executor.
 */
package com.talvetra.molive.im.base;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionConfig;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionListener;
import com.talvetra.honeyapp.foundation.imjson.client.auth.Authenticator;
import com.talvetra.honeyapp.foundation.imjson.client.auth.ExtendedConnectionListener;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ImException;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ServerException;
import com.talvetra.honeyapp.foundation.imjson.client.log.ImLogger;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PacketContent;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;
import com.talvetra.molive.im.io.PacketReader;
import com.talvetra.molive.im.io.PacketWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImSocketConnection extends AbstractConnection {
	
	private TaggedLogger debugLog = new TaggedLogger(getClass().getSimpleName());
	
	/**
	 * Upper bound in milliseconds that openSocket waits for the socket to be created; 10000 means
	 * ten seconds.
	 */
	public static final int CONNECT_TIMEOUT_MS = 10000;

	protected Socket socket = null;
	private ImLogger log = getLoggerFactory().setTag(getClass().getSimpleName());
	private PacketReader packetReader = null;
	private PacketWriter packetWriter = null;
	/**
	 * loggedIn backs isAuthenticated and socketConnected backs isConnected; neither looks at the
	 * socket itself, so both must be kept in step with connect and disconnect.
	 */
	private boolean loggedIn = false;
	private boolean socketConnected = false;
	
	public ImSocketConnection(ConnectionConfig config) {
		super(config);
		// joinRoom casts this factory to LiveSyncPropertiesCache, so replacing it with another
		// type breaks joinRoom.
		syncPropertiesFactory = new LiveSyncPropertiesCache();
	}

	@Override
	public void connectToServer() throws Exception {
		debugLog.log("connect");
		
		// Reconnecting first tears down the existing socket, reader and writer, so streams from
		// the old socket are not left running.
		if (isConnected()) {
			disconnect();
		}
		String host = config.getHost();
		int port = config.getPort();
		long begin = System.currentTimeMillis();
		
		socket = openSocket(host, port);
		log.info("IMJLiveConnection::connect success , " + host + ":" + port);
		setHost(host);
		setPort(port);
		long conn = System.currentTimeMillis();
		// Set before the streams are attached, so isConnected, and with it sendPacket, reports
		// true from here on.
		socketConnected = true;
		// Reader and writer are created once and reused across reconnects; start rebinds them to
		// each new socket's streams.
		if (packetWriter == null) {
			packetWriter = new PacketWriter(this);
		}
		if (packetReader == null) {
			packetReader = new PacketReader(this);
		}
		packetReader.start(socket.getInputStream());
		packetWriter.start(socket.getOutputStream());
		// When this is a PacketSecurityHandler, start clears the negotiated type and session key,
		// so every new socket negotiates again.
		if (getPacketSecurity() != null) {
			getPacketSecurity().start();
		}
		
		config.resetCompress();
	}
	
	// Connects on a separate thread so the attempt can be abandoned after CONNECT_TIMEOUT_MS.
	private Socket openSocket(final String host, final int port) throws Exception {
		// One-element arrays let the worker thread hand back either its socket or its exception to
		// the waiting caller.
		final Socket[] localSockets = new Socket[1];
		final Exception[] throwables = new Exception[1];
		final Object localLock = new Object();
		// Tells the worker to close a socket that arrives after the caller has given up, so the
		// late socket is not left open.
		final AtomicBoolean timeout = new AtomicBoolean(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// This blocking connect has no timeout of its own; the caller's wait below is
					// what bounds the time spent.
					Socket newSocket = new Socket(host, port);
					// Storing the socket and checking timeout happen under the same lock as the
					// caller's timeout decision, so a late socket is either returned or closed,
					// never both.
					synchronized (localLock) {
						localSockets[0] = newSocket;
						if (timeout.get()) {
							localSockets[0].close();
							localSockets[0] = null;
						}
					}
				} catch (Exception e) {
					throwables[0] = e;
				} finally {
					// notify runs in finally, so the caller wakes early on failure as well as on
					// success.
					synchronized (localLock) {
						localLock.notify();
					}
				}
			}
		}).start();
		synchronized (localLock) {
            try{
                // Skips waiting when the worker finished before this lock was taken, since its
                // notify would already have been missed.
                if (localSockets[0] == null && throwables[0] == null) {
                    localLock.wait(CONNECT_TIMEOUT_MS);
                }
            } catch (InterruptedException ignored) {
                // Ignore
            }
        }
		// A connect failure is rethrown as it is, before the timeout check.
		if (throwables[0] != null) {
			throw throwables[0];
		}
        // Checking under the lock and setting timeout in the same block pairs with the worker's
        // check: a socket that completes at 10.5 s sees timeout true and closes itself.
        synchronized (localLock) {
            if (localSockets[0] == null) {
                timeout.set(true);
                throw new ServerException("["+host+":"+port+"] connect timeout, total time="+CONNECT_TIMEOUT_MS);
            }
        }

        return localSockets[0];
	}

	@Override
	public void flush() throws IOException {
		// Needs a connected socket plus the reader and writer created by connectToServer; it
		// rebinds both to the current socket streams.
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		if (getConfig().isCompressEnabled()) {

		}
		packetReader.replaceInputStream(is);
		packetWriter.setOutput(os);
	}

	@Override
	public void sendPacket(PacketContent packet) throws Exception {
		log.debug("sendPacket");
        // Checked in order: a disconnected connection fails with IllegalStateException before a
        // null packet or writer is reported.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null || (packetWriter == null)) {
            throw new NullPointerException("Packet or Writer is null.");
        }
        packetWriter.enqueue(packet);
	}

	@Override
	public void stopWriter() {
	}

	@Override
	public synchronized void connectAndLogin() throws Exception {
		// Synchronized so two callers cannot interleave connect and login; the login reuses the
		// user id, session id and group id already held in config.
		connectToServer();
        authenticateWithResource(config.getUserId(), config.getSessionId(), config.getGroupId());
	}

	@Override
	public void authenticateWithMode(String userid, String password, String resouce, int usermode) throws Exception {
		debugLog.log("login");
		// A new authenticator is built for each login and registered as a message handler under a
		// random five-character key before handleEvent runs.
		Authenticator authentication = getAuthenticationFactory().create(this);
 		addMsgHandler(IdGenerator.randomString(5), authentication);
		authentication.handleEvent(userid, password, resouce, config.getClientVersion(), usermode);
		// The heartbeat starts only after handleEvent returns normally; if it throws, loggedIn
		// stays false and config keeps its old credentials.
		packetWriter.startHeartbeat();
		
		loggedIn = true;
		config.setUserId(userid);
		config.setPassword(password);
		config.setResource(resouce);
		
	}

	@Override
	public void authenticateWithGroup(String username, String sessionId,
			String resouce, String groupid, int hismsg)
			throws Exception {
		// The cast assumes the factory's authenticator also implements ExtendedConnectionListener;
		// otherwise a ClassCastException is thrown before anything is sent.
		ExtendedConnectionListener authentication = (ExtendedConnectionListener) getAuthenticationFactory().create(this);
		addMsgHandler(IdGenerator.randomString(5), authentication);
		authentication.handleExtendedEvent(username, sessionId, resouce, config.getClientVersion(), groupid, hismsg, config.getUserMode());
		packetWriter.startHeartbeat();
		
		loggedIn = true;
		config.setUserId(username);
		config.setSessionId(sessionId);
		config.setGroupId(groupid);
		
	}
	
	@Override
	public void disconnect() {
		// Cleared before the connected check, so even a call on an unconnected instance drops the
		// logged-in state.
		loggedIn = false;
		if (!isConnected()) {
            return;
        }
		// Keys from this session are cleared before the streams stop, so they are gone before any
		// reconnect.
		getBaseKeyHolder().clear();
        socketConnected = false;
        if (packetWriter != null) {
        	packetWriter.stop();
        }
        if (packetReader != null) {
        	packetReader.stop();
        }
        if (socket != null) {
        	// A close failure is only logged; teardown carries on and the socket reference is
        	// dropped either way.
        	try {
        		socket.close();
	        } catch (IOException ex) {
	            log.error(ex);
	        }
        	socket = null;
        }
        
        // Inherited teardown runs last, after the writer, reader and socket have been stopped.
        super.disconnect();
        log.info("Connection disconnected! ");
	}

	@Override
	public void joinRoom(String room) throws Exception {
        log.warn("lanuchSynchronizer");

		// Needs a connected socket but not a completed login.
		if (!isConnected()) {
			throw new ImException("Server not connected");
		}

		// An existing synchronizer's network monitor is carried over to the new one; a fresh
		// monitor comes from the properties factory only when there was no synchronizer.
		com.talvetra.honeyapp.foundation.imjson.client.sync.NetworkMonitor monitor = null;
		if(synchronizer != null) {
			monitor = synchronizer.getNetworkMonitor();
			if (synchronizer.isRunning()) {
				log.warn("~~~~~~~~~~~~~~~~~synchronizer is runing....");
			}
			// The old synchronizer is destroyed even while still running; the warning above only
			// records that case.
			synchronizer.destroy();
		}

        synchronizer = new MessageSynchronizer(this, ((LiveSyncPropertiesCache) syncPropertiesFactory).getSyncProperties2(room));
        if (monitor != null) {
            synchronizer.setNetworkMonitor(monitor);
        } else {
    		synchronizer.setNetworkMonitor(syncPropertiesFactory.createMonitor());
        }
        // The previous executor is shut down and replaced, so the new synchronizer runs on its own
        // single thread.
        executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
		executor.execute(synchronizer);
	}
	

	@Override
	public boolean isConnected() {
		return socketConnected;
	}

	@Override
	public boolean isAuthenticated() {
		return loggedIn;
	}

	@Override
	public boolean isSecurityEnabled() {
		// Security counts as enabled whenever compression is enabled in the config.
		return config.isCompressEnabled();
	}

	@Override
	public boolean isSecurityReady() {
		return this.getPacketSecurity() != null && this.getPacketSecurity().isReady();
	}


	@Override
	public void reportError(String msg, Throwable ex) {
		log.error(msg, ex);
        // Listeners are notified only when this call actually disconnects; a second reportError on
        // the now closed connection is logged but notifies no one.
        if (isConnected()) {
        	disconnect();
        	for (ConnectionListener lis : getConnectionListeners()) {
				lis.onError(msg, ex);
			}
        }
	}
}
