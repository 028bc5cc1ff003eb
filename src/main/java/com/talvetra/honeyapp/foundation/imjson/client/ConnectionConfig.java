/*
 * Mutable settings for one connection: server address, credentials, resource, versions, user mode,
 * keep-alive values and compression negotiation. The setters for the ping timeout and the
 * keep-alive interval replace out-of-range values with defaults. setServerSupportCompress derives
 * the compression choice from the client and server lists. SocketConnection reads host and port
 * from here, resets compression on each connect and stores the credentials after a successful
 * authentication.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

import com.talvetra.honeyapp.foundation.imjson.client.protocol.Connection;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.util.ArrayList;

public class ConnectionConfig implements Cloneable {
    private static final String keyFieldFlag = "key_field_flag";

    private String host;
    private int port;
    private String userId;
    private String password;
    private String resource;
    private int userVersion;
    private int clientVersion;
    private int userMode;

    private String groupId;
    private String sessionId;

    private int compress;
    private int[] serverSupportCompress;
    /**
     * getKeyFieldVersion returns an empty string instead whenever StringUtils.isEmpty reports this
     * value empty.
     */
    private String keyFieldVersion = "";

    /**
     * Becomes true only in setServerSupportCompress when a client value matches a server value,
     * and false again only in resetCompress.
     */
    private boolean compressEnabled = false;

    /**
     * keepAliveMax and keepAliveTimeout have no setters, so they keep their initial values.
     */
    private int keepAliveInterval = 30;
    private int keepAliveMax = 240;
    private int keepAliveTimeout = 30;
    private final int defaultKeepAlive = 30;

    private ArrayList<Connection> listeners;

    /**
     * Empty by default, so no compression is negotiated until a client list is set.
     */
    private int[] clientSupportCompress = new int[0];

    private int pipoTimeout = 60;

    private String uid = "";

    private ArrayList<ServerAddress> addrs;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userid) {
        this.userId = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKeyFieldVersion() {
        return StringUtils.isEmpty(keyFieldVersion) ? "" : keyFieldVersion;
    }

    public ArrayList<ServerAddress> getAddrs() {
        return addrs;
    }

    public void setAddrs(ArrayList<ServerAddress> addrs) {
        this.addrs = addrs;
    }

    public void setKeyFieldVersion(String keyFieldVersion) {
        setKeyFieldVersionWithFlag(keyFieldVersion, false);

    }

    public int getPipoTimeout() {
        return pipoTimeout;
    }

    public void setPipoTimeout(int pipoTimeout) {
        this.pipoTimeout = pipoTimeout;
        // Zero or negative values fall back to 60; for example, setPipoTimeout(0) stores 60.
        if (this.pipoTimeout <= 0) {
            this.pipoTimeout = 60;
        }
    }

    public String getUid() {
        return uid;
    }

    /**
     * set the im new uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setKeyFieldVersionWithFlag(String keyFieldVersion, boolean isNotifyCalled) {
        this.keyFieldVersion = keyFieldVersion;

    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public int getUserVersion() {
        return userVersion;
    }

    public void setUserVersion(int userVersion) {
        this.userVersion = userVersion;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public int getCompress() {
        return compress;
    }

    public void setCompress(int compress) {
        this.compress = compress;
    }

    public int[] getClientSupportCompress() {
        return clientSupportCompress;
    }

    public void setClientSupportCompress(int[] clientSupportCompress) {
        this.clientSupportCompress = clientSupportCompress;
    }

    public int[] getServerSupportCompress() {
        return serverSupportCompress;
    }

    public void setServerSupportCompress(int[] serverSupportCompress) {
        this.serverSupportCompress = serverSupportCompress;
        // If either list is null, only the server list is stored. Every matching pair overwrites
        // compress, so the result is the last client value, in client order, that the server also
        // lists: client {1, 2} with server {2, 1} gives 2. With no match, compress and
        // compressEnabled keep their earlier values.
        if (clientSupportCompress != null && serverSupportCompress != null) {
            for (int clientCompress : clientSupportCompress) {
                for (int serverCompress : serverSupportCompress) {
                    if (clientCompress == serverCompress) {
                        compress = clientCompress;
                        compressEnabled = true;
                    }
                }
            }

        }

    }

    public void resetCompress() {
        // SocketConnection calls this on every connect, so compression must be negotiated again
        // through setServerSupportCompress.
        compress = 0;
        compressEnabled = false;
        serverSupportCompress = new int[]{};
    }

    public boolean isCompressEnabled() {
        return compressEnabled;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
        // Only negative values fall back to 30; zero is kept as given.
        if (keepAliveInterval < 0) {
            this.keepAliveInterval = defaultKeepAlive;
        }
    }

    public int getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public int getKeepAliveMax() {
        return keepAliveMax;
    }

    public int getDefaultKeepAlive() {
        return defaultKeepAlive;
    }

    public void addListener(Connection listener) {
        // The list is created on the first add.
        if (listeners == null) {
            listeners = new ArrayList<Connection>();
        }
        listeners.add(listener);
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    private void notifyListeners() {
        if (listeners != null) {
            for (Connection listener : listeners) {
                listener.isOpen();
            }
        }
    }

    public int getUserMode() {
        return userMode;
    }

    public void setUserMode(int userMode) {
        this.userMode = userMode;
    }
}
