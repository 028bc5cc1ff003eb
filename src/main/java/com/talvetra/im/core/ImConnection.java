/*
 * Abstract base for an IM server connection. It keeps per-connection state: config, host and port,
 * parser, security policy, authentication factory, handlers, listeners and a synchronizer.
 * Transport and login are left to subclasses through doConnect, login, sendPacket and the state
 * queries. connect and connectWithCredentials run doConnect and then a login under the instance
 * lock. synchronize may only follow once isConnected is true, and it runs a Synchronizer on the
 * connection's single background thread. reset stops the synchronizer, clears keys, notifies
 * listeners and interrupts registered operations. The interruptible registry and the logger
 * factory are static, so all connections share them.
 */
package com.talvetra.im.core;

import com.talvetra.im.core.auth.AuthenticationFactory;
import com.talvetra.im.core.error.ImException;
import com.talvetra.im.core.log.DefaultLoggerFactory;
import com.talvetra.im.core.log.Logger;
import com.talvetra.im.core.log.LoggerFactory;
import com.talvetra.im.core.packet.Packet;
import com.talvetra.im.core.sync.NetworkMonitor;
import com.talvetra.im.core.sync.SyncParameterManager;
import com.talvetra.im.core.sync.Synchronizer;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM服务器连接，统筹配置，连接，包交换，连接监听，认证，包处理等基本操作
 * 
 */
public abstract class ImConnection {
    /**
     * 日志管理工厂
     */
    private static LoggerFactory loggerFactory = new DefaultLoggerFactory();

    /**
     * 可中断的操作
     */
    private static Map<String, Interruptible> interruptables = new ConcurrentHashMap<String, Interruptible>();

    /** 主机 */
    private String host;

    /** 端口 */
    private int port;

    /** 认证工厂 */
    private AuthenticationFactory authenticationFactory;

    /** 数据包解析器 */
    private PacketParser packetParser;

    /**
     * 所有类型Handler集合
     */
    public final Map<String, PacketHandler> handlers = new ConcurrentHashMap<String, PacketHandler>();

    /** 以Action为主键的Handler集合 */
    private final Map<String, PacketHandler> actionHandlers = new ConcurrentHashMap<String, PacketHandler>();

    /** 数据包安全管理策略 */
    private PacketSecurity packetSecurity = null;

    /** 当前连接的监听者 */
    private Set<ConnectionListener> connectionListeners = Collections.synchronizedSet(new HashSet<ConnectionListener>());

    /** 单线程执行器 */
    private ExecutorService executor = null;

    /** 同步器参数工厂 */
    private SyncParameterManager syncPropertiesFactory = new SyncParameterManager();

    /** 同步器 */
    private Synchronizer synchronizer = null;

    /** 该连接对应的日志 */
    private Logger logger = getLoggerFactory().createNamedLogger(getClass().getSimpleName());

    /** 上次接受到消息时间 */
    private long lastReceiveTime = 0;

    /** 连接配置信息 */
    protected final ConnectionConfig config;

    /**
     * The logger field is built before this body runs, from whatever static factory is set at that
     * moment and named after the runtime subclass. The executor made here runs every synchronizer
     * this connection starts, one after another.
     */
    public ImConnection(ConnectionConfig config) {
        this.config = config;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 获得解析数据包的解析器
     * 
     * @return 解析器
     */
    public PacketParser getPacketParser() {
        return packetParser;
    }

    /**
     * 设置解析数据包的解析器
     * 
     * @param packetParser 解析器
     */
    public void setPacketParser(PacketParser packetParser) {
        this.packetParser = packetParser;
    }

    /**
     * 设置日志管理工厂
     * 
     * @param factory 日志管理工厂
     */
    public static void setLoggerFactory(LoggerFactory factory) {
        // Static, so it applies to the whole process. Loggers that existing connections already
        // created are not replaced.
        loggerFactory = factory;
    }

    /**
     * 获取日志管理工厂
     * 
     * @return 日志管理工厂
     */
    public static LoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    /**
     * 设置同步器属性管理器
     * 
     * @param syncPropertiesFactory 同步器属性管理器
     */
    public void setSyncPropertiesFactory(SyncParameterManager syncPropertiesFactory) {
        this.syncPropertiesFactory = syncPropertiesFactory;
    }

    /**
     * 获得连接配置信息
     * 
     * @return 连接配置信息
     */
    public ConnectionConfig getConfig() {
        return config;
    }

    /**
     * 根据配置获的IM服务器主机信息
     * 
     * @return 主机信息
     */
    public String getHost() {
        // This host and port are separate from the config's host and port, and nothing in this
        // class copies one into the other.
        return host;
    }

    /**
     * 根据配置获的IM服务器地端口信息
     * 
     * @return 端口信息
     */
    public int getPort() {
        return port;
    }

    /**
     * 设置IM服务器主机信息
     * 
     * @param host 主机信息
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * 设置IM服务器端口信息
     * 
     * @param port 端口信息
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 获得当前连接的数据包安全管理策略实例
     * 
     * @return 数据包安全管理策略实例
     */
    public PacketSecurity getPacketSecurity() {
        return packetSecurity;
    }

    /**
     * 设置当前连接的数据包安全管理策略实例
     * 
     * @param packetSecurity 数据包安全管理策略实例
     */
    public void setPacketSecurity(PacketSecurity packetSecurity) {
        this.packetSecurity = packetSecurity;
    }

    /**
     * 获得认证工厂实例
     * 
     * @return 认证工厂实例
     */
    public AuthenticationFactory getAuthenticationFactory() {
        return authenticationFactory;
    }

    /**
     * 设置认证工厂实例
     * 
     * @param authenticationFactory 认证工厂实例
     */
    public void setAuthenticationFactory(AuthenticationFactory authenticationFactory) {
        this.authenticationFactory = authenticationFactory;
    }

    /**
     * 获取当前连接的监听器列表
     * 
     * @return 连接的监听器列表
     */
    public Collection<ConnectionListener> getConnectionListeners() {
        // Returns the live synchronized set, not a copy. Iterating it directly requires locking on
        // it, which is why reset copies it to an array first.
        return connectionListeners;
    }

    /**
     * 添加当前连接的监听器
     * 
     * @param connectionListener 连接的监听器
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.add(connectionListener);
    }

    /**
     * 删除当前连接的监听器
     * 
     * @param connectionListener 连接的监听器
     */
    public void removeConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    /**
     * 添加可以中断的操作
     * 
     * @param key 中断操作的String标识符
     * @param interruptable 当前可中断的操作
     */
    public void addInterruptable(String key, Interruptible interruptable) {
        // The map is static, so keys are shared by all connections. Putting an existing key
        // replaces the earlier operation. Entries stay until removeInterruptable is called,
        // because reset does not remove them.
        interruptables.put(key, interruptable);
    }

    /**
     * 删除可中断的操作
     * 
     * @param key 中断操作的String标识符
     * @return 被移除的中断操作实例
     */
    public Interruptible removeInterruptable(String key) {
        return interruptables.remove(key);
    }

    /**
     * 将action类型的handers集合放到外部用于遍历查找使用
     * 
     * @return action类型的handers集合
     */
    public Map<String, PacketHandler> getActionHandlers() {
        // Returns the live map, so changes made through it affect this connection's action
        // handlers directly.
        return actionHandlers;
    }

    /**
     * 添加一个handlis
     * 
     * @param msgid 数据包唯一标识
     * @param handler 此包对应处理
     */
    public void addHandler(String msgid, PacketHandler handler) {
        // 其他类型handler放入全部handlers集合中
        handlers.put(msgid, handler);
    }

    /**
     * 移除一个handlis
     * 
     * @param msgid 数据包唯一标识
     */
    public void removeHandler(String msgid) {
        handlers.remove(msgid);
    }

    /**
     * 清空一个handlis
     */
    public void clearHandlers() {
        handlers.clear();
    }

    /**
     * 获取一个handlis
     * 
     * @param msgid 数据包唯一标识
     * @return 此包对应处理
     */
    public PacketHandler getHandler(String msgid) {
        return handlers.get(msgid);
    }

    /**
     * 添加一个Action类型的handler
     * 
     * @param action 当前handler标识的包类型
     * @param handler 此包对应处理
     */
    public void addActionHandler(String action, PacketHandler handler) {
        actionHandlers.put(action, handler);
    }

    /**
     * 删除一个Action类型的handler
     * 
     * @param action 当前handler标识的包类型名
     */
    public void removeActionHandler(String action) {
        actionHandlers.remove(action);
    }

    /**
     * 获取一个Action类型的handler
     * 
     * @param action 当前handler标识的包类型
     */
    public PacketHandler getActionHandler(String action) {
        return actionHandlers.get(action);
    }

    /**
     * 清空所有的Action类型的handler
     */
    protected void clearActionHandlers() {
        actionHandlers.clear();
    }

    /**
     * Synchronized on the instance, as is connectWithCredentials, so two connect attempts cannot
     * interleave. If doConnect throws, no login is attempted.
     */
    public synchronized void connect() throws Exception {
        doConnect();
        loginWithConfig();
    }

    /**
     * 连接IM服务器
     * 
     * @param username 用户id
     * @param sessionId 用户session
     * 
     * @throws Exception
     */
    public synchronized void connectWithCredentials(String username, String sessionId) throws Exception {
        doConnect();
        loginWithSession(username, sessionId);
    }

    /**
     * 在连接成功之后登录IM服务器
     * 
     * @throws Exception
     */
    public void loginWithConfig() throws Exception {
        // The config's password goes in as login's second argument, the same place
        // loginWithSession puts the session id.
        login(config.getUsername(), config.getPassword(), config.getResource());
    }

    /**
     * 使用指定的用户id和session登录IM服务器
     * 
     * @param uid
     * @param sessionId
     * @throws Exception
     */
    public void loginWithSession(String uid, String sessionId) throws Exception {
        login(uid, sessionId, config.getResource());
    }

    public void synchronizeWithConfig() throws Exception {
        synchronize(config.getUid());
    }

    /**
     * 启动同步线程，未连接时抛出异常
     * 
     * @param uid
     * @throws Exception
     */
    public void synchronize(String uid) throws Exception {
        // Only the connection is checked here, not login state.
        if (!isConnected()) {
            throw new ImException("Server not connected");
        }
        NetworkMonitor netWorkMonitor = null;
        // A previous synchronizer's NetworkMonitor is carried over, so only the first synchronize
        // call creates a monitor through the parameter manager.
        if (synchronizer != null) {
            netWorkMonitor = synchronizer.getNetworkMonitor();
            // An active previous synchronizer is stopped. Because the executor has one thread, the
            // new synchronizer cannot start until the old run has returned.
            if (synchronizer.isActive()) {
                logger.warn("~~~~~~~~~~~~~~~~~synchronizer is runing....");
                synchronizer.stop();
            }
        }
        // Parameters are looked up per uid, so synchronizeWithConfig passes the config's uid,
        // which is empty unless it was set.
        synchronizer = new Synchronizer(this, syncPropertiesFactory.getSyncParameter(uid));
        if (netWorkMonitor != null) {
            synchronizer.setNetworkMonitor(netWorkMonitor);
        } else {
            synchronizer.setNetworkMonitor(syncPropertiesFactory.createNetworkMonitor());
        }
        // Runs asynchronously, so this method returns at once, and exceptions thrown inside the
        // synchronizer do not reach the caller.
        executor.execute(synchronizer);
    }

    public Synchronizer getSynchronizer() {
        return synchronizer;
    }

    /**
     * 设置上次接收到数据包时间
     * 
     * @param lastReceiveTime 需要调整的目标值
     */
    public void setLastReceiveTime(long lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
    }

    /**
     * 上次接收到数据包时间
     * 
     * @return 上次接收时间
     */
    public long getLastReceiveTime() {
        return lastReceiveTime;
    }

    /**
     * 重置连接：停止同步器，清除数据包安全策略的密钥，通知连接监听者，中断所有可中断的操作，并清零上次接收时间
     */
    public void reset() {
        // The synchronizer and the security policy are each null-checked, so reset may be called
        // before synchronize or setPacketSecurity.
        if (getSynchronizer() != null) {
            getSynchronizer().stop();
        }
        if (packetSecurity != null) {
            packetSecurity.clearKeys();
        }
        // Listeners are copied to an array first, so a listener can add or remove listeners inside
        // onReconnect without disturbing the loop.
        for (ConnectionListener listener : getConnectionListeners().toArray(new ConnectionListener[0])) {
            listener.onReconnect();
        }
        // Every registered operation is interrupted, including those registered by other
        // connections, since the map is static. An exception from one is swallowed so the rest
        // still run.
        for (Interruptible interruptablePacket : interruptables.values()) {
            if (interruptablePacket != null) {
                try {
                    interruptablePacket.interrupt();
                } catch (Exception e) {

                }
            }
        }
        lastReceiveTime = 0;

    }

    /**
     * 发送一个数据包到服务器
     * 
     * @param packet 数据包实例
     * 
     * @throws Exception
     */
    public abstract void sendPacket(Packet packet) throws Exception;

    /**
     * 登录IM服务器
     * 
     * @param username
     * @param password
     * @param resource
     * 
     * @throws Exception
     */
    public abstract void login(String username, String password, String resource) throws Exception;

    /**
     * Abstract error hook. How it is handled, and whether it reaches the listeners' onError, is
     * left to the subclass.
     */
    public abstract void handleError(String msg, Throwable tr);

    /**
     * 连接IM服务器
     * 
     * @throws Exception
     */
    public abstract void doConnect() throws Exception;

    /**
     * 判断是否已连接
     * 
     * @return true 为连接，false 未连接
     */
    public abstract boolean isConnected();

    /**
     * 判断是否已登录
     * 
     * @return true 为登录，false 未登录
     */
    public abstract boolean isLoggedIn();

    /**
     * 判断是否登录成功并做好了数据加密等所有准备工作
     * 
     * @return true 准备工作完成，false，未完成
     */
    public abstract boolean isReady();

    /**
     * 判断是否关闭
     * 
     * @return true 为未连接，false 连接
     */
    public abstract boolean isClosed();

    /**
     * 当前连接断开
     * 
     * @throws IOException 硬件异常
     */
    public abstract void disconnect() throws IOException;

}
