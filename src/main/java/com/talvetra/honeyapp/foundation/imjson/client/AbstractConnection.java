/*
 * Base for a client connection that holds the shared state its transport relies on: configuration,
 * helpers, packet handlers keyed by message id and by action, connection listeners and
 * interruptable operations. Subclasses supply connectToServer, sendPacket and
 * authenticateWithMode. The connect-and-authenticate methods here call connectToServer first and
 * then route through authenticateWithMode, taking any missing credentials from config.
 * MessageDispatcher reads the handler maps and the synchronizer to route incoming packets.
 * disconnect tears the shared state down in a fixed order and notifies listeners. The
 * interruptable registry is static, so every connection in the process shares it.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

import com.talvetra.framework.utils.LogHelper;
import com.talvetra.honeyapp.foundation.imjson.client.auth.ConnectionHandlerFactory;
import com.talvetra.honeyapp.foundation.imjson.client.log.DefaultLoggerFactory;
import com.talvetra.honeyapp.foundation.imjson.client.log.Logger2;
import com.talvetra.honeyapp.foundation.imjson.client.log.LoggerFactory;
import com.talvetra.honeyapp.foundation.imjson.client.packet.FeedbackPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PacketContent;
import com.talvetra.honeyapp.foundation.imjson.client.packet.WaitResultPacket;
import com.talvetra.honeyapp.foundation.imjson.client.sync.SyncPropertiesCache;
import com.talvetra.molive.im.base.MessageSynchronizer;
import com.talvetra.molive.im.sauthv2.AuthKeyExchange;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractConnection {
    /**
     * Static, so replacing it through setLoggerFactory affects every connection; instances built
     * earlier keep the logger they created during construction.
     */
    private static LoggerFactory loggerFactory = new DefaultLoggerFactory();

    /**
     * 连接配置
     */
    protected final ConnectionConfig config;

    private ConnectionHelper helper;
    private SyncGuard syncGuard;
    private Heartbeat uploader;
    private TrafficCounter trafficCounter;
    private AuthKeyExchange baseKeyHolder;

    private String host;
    private int port;

    /**
     * msgid消息回调
     */
    private final Map<String, PacketHandler> msgHandlers = new ConcurrentHashMap<String, PacketHandler>();

    /**
     * action消息回调
     */
    private final Map<String, PacketHandler> actionHandlers = new ConcurrentHashMap<String, PacketHandler>();

    /**
     * Stays null until set; disconnect and SocketConnection check for null before calling it.
     */
    private PacketSecurity packetSecurity = null;

    /**
     * 连接监听
     */
    private Set<ConnectionListener> connectionListeners = new HashSet<ConnectionListener>();

    /**
     * 认证事件
     */
    private ConnectionHandlerFactory authenticationFactory = new ConnectionHandlerFactory();

    /**
     * 单线程执行器
     */
    protected ExecutorService executor = null;
    protected SyncPropertiesCache syncPropertiesFactory = new SyncPropertiesCache();

    /**
     * Only read in this class; when non-null, MessageDispatcher offers it each packet first and
     * disconnect destroys it.
     */
    protected MessageSynchronizer synchronizer = null;

    /**
     * Static map, so an entry registered by any connection is interrupted when any connection
     * disconnects; registering an existing key replaces the earlier entry.
     */
    private static Map<String, Interruptable> interruptables = new ConcurrentHashMap<String, Interruptable>();

    /**
     * Built during construction from whatever factory is set at that moment, and named after the
     * runtime subclass.
     */
    private Logger2 logger = getLoggerFactory().createLogger(getClass().getSimpleName());
    /**
     * Zero means no receive time is recorded; disconnect resets it to zero.
     */
    private long lastReceiveTime = 0;

    public AbstractConnection(ConnectionConfig config) {
        super();
        this.config = config;
        // Each connection gets its own single-thread executor; disconnect shuts it down, and the
        // constructor is the only place here that creates one.
        executor = Executors.newSingleThreadExecutor();
    }

    public static void setLoggerFactory(LoggerFactory logerFactory) {
        AbstractConnection.loggerFactory = logerFactory;
    }

    public static LoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    public void setHelper(ConnectionHelper helper) {
        this.helper = helper;
    }

    public ConnectionHelper getHelper() {
        return helper;
    }

    public void setSyncGuard(SyncGuard helper) {
        this.syncGuard = helper;
    }

    public SyncGuard getSyncGuard() {
        return syncGuard;
    }

    public void setUploader(Heartbeat uploader) {
        this.uploader = uploader;
    }

    public Heartbeat getUploader() {
        return uploader;
    }

    public TrafficCounter getTrafficCounter() {
        return trafficCounter;
    }

    public void setTrafficCounter(TrafficCounter trafficCounter) {
        this.trafficCounter = trafficCounter;
    }

    public void setSyncPropertiesFactory(SyncPropertiesCache syncPropertiesFactory) {
        this.syncPropertiesFactory = syncPropertiesFactory;
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    public AuthKeyExchange getBaseKeyHolder() {
        return baseKeyHolder;
    }

    public void setBaseKeyHolder(AuthKeyExchange baseKeyHolder) {
        this.baseKeyHolder = baseKeyHolder;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public PacketSecurity getPacketSecurity() {
        return packetSecurity;
    }

    public void setPacketSecurity(PacketSecurity packetSecurity) {
        this.packetSecurity = packetSecurity;
    }

    public ConnectionHandlerFactory getAuthenticationFactory() {
        return authenticationFactory;
    }

    public void setAuthenticationFactory(ConnectionHandlerFactory authenticationFactory) {
        this.authenticationFactory = authenticationFactory;
    }

    public Collection<ConnectionListener> getConnectionListeners() {
        // Returns the live set, so disconnect and reportError iterate the same instance that
        // addConnectionListener and removeConnectionListener change.
        return connectionListeners;
    }

    /**
     * 增加一个连接监听
     *
     * @param connectionEventListener
     */
    public void addConnectionListener(ConnectionListener connectionEventListener) {
        connectionListeners.add(connectionEventListener);
    }

    /**
     * 删除连接监听
     *
     * @param connectionEventListener
     */
    public void removeConnectionListener(ConnectionListener connectionEventListener) {
        connectionListeners.remove(connectionEventListener);
    }

    public void registerInterruptable(String key, Interruptable interruptable) {
        // Writes to the static map shared by all connections; an existing key is overwritten.
        interruptables.put(key, interruptable);
    }

    public void clearInterruptables() {
        // Clears the entries of every connection, not only this one, because the map is static.
        interruptables.clear();
    }

    public Interruptable removeInterruptable(String key) {
        Interruptable interruptable = interruptables.remove(key);
        return interruptable;
    }

    public void sendFeedback(IMJPacket packet) throws Exception {
        // Copies the received packet's action and id into the reply fields, then sends the reply
        // through the subclass's sendPacket.
        FeedbackPacket reply = new FeedbackPacket();
        reply.setReplyAction(packet.getAction());
        reply.setReplyId(packet.getId());

        sendPacket(reply);
    }

    public abstract void flush() throws IOException;

    public abstract void sendPacket(PacketContent packet) throws Exception;

    public abstract boolean isConnected();

    public abstract boolean isAuthenticated();

    public abstract boolean isSecurityEnabled();

    public abstract boolean isSecurityReady();

    public Map<String, PacketHandler> getActionHandlers() {
        return actionHandlers;
    }

    public void addMsgHandler(String msgId, PacketHandler handler) {
        msgHandlers.put(msgId, handler);
    }

    public void removeMsgHandler(String msgid) {
        msgHandlers.remove(msgid);
    }

    public void clearMsgHandlers() {
        msgHandlers.clear();
    }

    public PacketHandler getMsgHandler(String msgid) {
        // Returns null when nothing is registered for the id; MessageDispatcher then tries the
        // action handlers.
        return msgHandlers.get(msgid);
    }

    public void addActionHandler(String action, PacketHandler handler) {
        actionHandlers.put(action, handler);
    }

    public void removeActionHandler(String action) {
        actionHandlers.remove(action);
    }

    public PacketHandler getActionHandler(String action) {
        return actionHandlers.get(action);
    }

    protected void clearActionHandlers() {
        actionHandlers.clear();
    }

    /**
     * 连接服务器,与此对应的为disconnect方法。在此方法之后应调用authenticateWithXX方法以进行身份认证
     *
     * @throws Exception
     */
    public abstract void connectToServer() throws Exception;

    public synchronized void connectAndAuthenticate() throws Exception {
        // Synchronized, so two callers cannot interleave connect and authenticate on one instance;
        // an exception from connectToServer skips authentication.
        connectToServer();

        authenticateWithConfig();
    }

    public synchronized void connectWithCredentials(String username, String password) throws Exception {
        connectToServer();

        authenticate(username, password);
    }

    public void authenticateWithConfig() throws Exception {
        // Uses the user id, password, resource and user mode from config; SocketConnection writes
        // credentials back there after a successful login.
        authenticateWithMode(config.getUserId(), config.getPassword(), config.getResource(), config.getUserMode());
    }

    public void authenticate(String username, String password) throws Exception {
        authenticateWithMode(username, password, config.getResource(), config.getUserMode());
    }

    public void authenticateWithResource(String username, String password, String resouce) throws Exception {
        authenticateWithMode(username, password, resouce, config.getUserMode());
    }

    public abstract void authenticateWithMode(String username, String password, String resouce, int usermode) throws Exception;

    public void authenticateWithGroup(String username, String passowrd, String resource, String groupId, int historymsg) throws Exception {

    }

    public abstract void reportError(String msg, Throwable e);

    public void sendPresence() throws Exception {
        // Measures the time to build and send the presence packet and stores it in the static
        // ConnectionStats.presenceTime.
        long s = System.currentTimeMillis();
        WaitResultPacket prc = new WaitResultPacket();
        prc.setAction("psc");
        prc.put("psc", (Object) "online");
        prc.send(this);
        ConnectionStats.presenceTime = System.currentTimeMillis() - s;
    }

    public abstract void joinRoom(String roomId) throws Exception;

    public void joinDefaultRoom() throws Exception {
        // Joins the room whose id equals the configured user id.
        joinRoom(config.getUserId());
    }

    public MessageSynchronizer getSynchronizer() {
        return synchronizer;
    }

    public void setLastReceiveTime(long lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
    }

    public long getLastReceiveTime() {
        return this.lastReceiveTime;
    }

    public void disconnect() {
        LogHelper.getInstance().debug((Object) "pat AbsConnection disconnect");
        // Steps run in this order: destroy the synchronizer, start packet security, send
        // onDisconnected to the listeners, then interrupt every registered interruptable.
        if (getSynchronizer() != null) {
            getSynchronizer().destroy();
        }

        if (packetSecurity != null) {
            packetSecurity.start();
        }

        for (ConnectionListener listener : getConnectionListeners()) {
            listener.onDisconnected();
        }

        // Iterates the static map, so operations registered by other connections are interrupted
        // too; each exception is swallowed so the loop still reaches the remaining entries, and
        // the entries stay registered.
        for (final Interruptable interruptablePacket : interruptables.values()) {
            if (interruptablePacket != null) {
                try {
                    interruptablePacket.interrupt();
                } catch (Exception ignore) {

                }
            }
        }

        // Drops the handlers for the pi and po actions; po is also the action MessageDispatcher
        // assigns to an empty incoming message.
        removeActionHandler("pi");
        removeActionHandler("po");
        if (executor != null) {
            // shutdown lets queued tasks finish but accepts no new ones; no method shown here
            // creates a new executor.
            executor.shutdown();
        }

        lastReceiveTime = 0;

    }

    public abstract void stopWriter();

    public void interruptAllPackets() {
        // Same loop as in disconnect, with no other teardown; entries stay registered after being
        // interrupted.
        for (final Interruptable interruptablePacket : interruptables.values()) {
            if (interruptablePacket != null) {
                try {
                    interruptablePacket.interrupt();
                } catch (Exception ignore) {

                }
            }
        }
    }


}
