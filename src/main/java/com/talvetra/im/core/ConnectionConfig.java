/*
 * Holds the settings for one IM connection: server address and port, login credentials and
 * resource, client versions, room, role and session identity, keep-alive and timeout values, and
 * the compression choice. It is a plain mutable holder with no synchronization. Two methods hold
 * logic. setServerSupportCompress picks a shared compression mode from the client list set
 * earlier, and resetCompress clears that choice. The client list must be set before the server
 * list is handed over, because setting the client list later does not rerun the choice.
 */
package com.talvetra.im.core;

/**
 * IM连接的配置，负责连接的配置和压缩属性的相关配置，以及上层应用的配置(uid、sessionid)
 */
public class ConnectionConfig implements Cloneable {

    /** 主机IP */
    private String host;

    /** IM服务器开放端口 */
    private int port;

    /** 用户名 */
    private String username;

    /** 登陆密码 */
    private String password;

    /** 资源名称 */
    private String resource;

    /** 客户端用户版本 */
    private int userVersion;

    /** 客户端IM版本 */
    private int clientVersion;

    /** 客户端压缩版本 */
    private int compress;

    /** 服务器压缩版本 */
    private int[] serverSupportCompress;

    /**
     * Role, room and guest values are stored as given, with no checks.
     */
    private int roleType;

    private String roomId;

    private boolean guest;

    private String keyFieldVersion = "";

    /** 是否压缩标志 */
    private boolean compressEnabled = false;

    /** 心跳间隔 */
    private int keepAliveInterval = 5;

    /**
     * Empty by default, so no server list can produce a match, and compression stays off, until
     * setClientSupportCompress is called.
     */
    private int[] clientSupportCompress = new int[] {};
    /**
     * Defaults to 60, and the setter accepts any value without checks.
     */
    private int pipoTimeout = 60;
    /**
     * uid, sessionId, deviceInfo and cFlag start as empty strings rather than null, so their
     * getters return non-null unless a caller sets null.
     */
    private String uid = "";
    private String sessionId = "";
    private String deviceInfo = "";
    private String cFlag = "";
    private boolean ReconHost = false;

    public boolean isReconHost() { return ReconHost; }

    public void setReconHost(boolean reconHost) { ReconHost = reconHost; }

    public boolean isGuest() { return guest; }

    public void setGuest(boolean guest) { this.guest = guest; }

    public String getRoomId() { return roomId; }

    public void setRoomId(String roomId) { this.roomId = roomId; }

    public int getRoleType() { return roleType; }

    public void setRoleType(int roleType) { this.roleType = roleType; }

    public String getCFlag() { return cFlag; }

    public void setCFlag(String cFlag) { this.cFlag = cFlag; }

    public String getDeviceInfo() { return deviceInfo; }

    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }

    public String getSessionId() { return sessionId; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /**
     * 获得IM主机IP
     * 
     * @return 主机IP
     */
    public String getHost() { return host; }

    /**
     * 设置主机IP
     * 
     * @param host 主机IP
     */
    public void setHost(String host) { this.host = host; }

    /**
     * 获得IM服务器开放端口
     * 
     * @return 开放端口
     */
    public int getPort() { return port; }

    /**
     * 设置IM服务器开放端口
     * 
     * @param port 开放端口
     */
    public void setPort(int port) { this.port = port; }

    /**
     * 获得用户名
     * 
     * @return 用户名
     */
    public String getUsername() { return username; }

    /** 设置用户名 */
    public void setUsername(String username) { this.username = username; }

    /** 获得登录密码 */
    public String getPassword() { return password; }

    /** 设置登录密码 */
    public void setPassword(String password) { this.password = password; }

    /** 获得密钥字段版本 */
    public String getKeyFieldVersion() { return keyFieldVersion; }

    public int getPipoTimeout() { return pipoTimeout; }

    public String getUid() { return uid; }

    public void setUid(String uid) { this.uid = uid; }

    public void setPipoTimeout(int pipoTimeout) { this.pipoTimeout = pipoTimeout; }

    public void setKeyFieldVersion(String keyFieldVersion) { this.keyFieldVersion = keyFieldVersion; }

    /** 获得客户端的资源 */
    public String getResource() { return resource; }

    /**
     * 设置客户端的资源
     * 
     * @param resource
     */
    public void setResource(String resource) { this.resource = resource; }

    /** 取得客户端使用的用户版本 */
    public int getUserVersion() { return userVersion; }

    /**
     * 设定客户端使用的用户版本
     * 
     * @param userVersion
     */
    public void setUserVersion(int userVersion) { this.userVersion = userVersion; }

    /** 取得客户端使用的IM版本 */
    public int getClientVersion() { return clientVersion; }

    /** 设置客户端使用的IM版本 */
    public void setClientVersion(int clientVersion) { this.clientVersion = clientVersion; }

    /** 获得用户使用的压缩方式 */
    public int getCompress() { return compress; }

    /**
     * 设置用户的压缩方式
     * 
     * @param compress
     */
    public void setCompress(int compress) { this.compress = compress; }

    /** 获得客户端支持的压缩方式 */
    public int[] getClientSupportCompress() { return clientSupportCompress; }

    /**
     * Stores the caller's array itself, so later edits to that array are seen here. Replacing this
     * list does not repeat the choice made in setServerSupportCompress.
     */
    public void setClientSupportCompress(int[] clientSupportCompress) { this.clientSupportCompress = clientSupportCompress; }

    public int[] getServerSupportCompress() { return serverSupportCompress; }

    /**
     * 设置服务器支持的压缩方式，并从客户端支持的压缩方式中选定压缩方式，否则不支持压缩
     * 
     * @param serverSupportCompress 服务器支持的压缩方式
     */
    public void setServerSupportCompress(int[] serverSupportCompress) {
        this.serverSupportCompress = serverSupportCompress;
        // If either list is null the choice is skipped, and compress and compressEnabled keep
        // their earlier values.
        if ((this.clientSupportCompress != null) && (this.serverSupportCompress != null)) {
            // Example: client {1, 2} and server {2, 1}. Client 1 matches server index 1 and sets
            // compress to 1. Then client 2 matches server index 0 and overwrites it with 2. Each
            // match overwrites the last, so the last client entry the server also lists wins. With
            // no match the earlier values stay.
            for (int i = 0; i < this.clientSupportCompress.length; i++) {
                int clientCompress = this.clientSupportCompress[i];
                for (int j = 0; j < serverSupportCompress.length; j++) {
                    if (clientCompress == serverSupportCompress[j]) {
                        this.compress = clientCompress;
                        this.compressEnabled = true;
                    }
                }
            }
        }
    }

    /**
     * Replaces the server list with an empty array rather than null and leaves the client list as
     * it is, so a later setServerSupportCompress call can choose again.
     */
    public void resetCompress() {
        this.compress = 0;
        this.compressEnabled = false;
        serverSupportCompress = new int[] {};
    }

    public boolean isCompressEnabled() { return compressEnabled; }

    public int getKeepAliveInterval() { return keepAliveInterval; }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;

        // Only negative values are replaced, with 30, and zero is kept. The field defaults to 5.
        if (keepAliveInterval < 0) {
            this.keepAliveInterval = 30;
        }
    }

}
