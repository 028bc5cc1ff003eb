package com.talvetra.honeyapp.foundation.imjson.client;

/**
 * State of the IM connection shared by the session services, the connection managers and the
 * debug output: flags, the current server and the times of the last connect.
 */
public class ConnectionStats {

    public static volatile boolean serviceAlive = false;
    public static volatile boolean connected = false;
    public static volatile boolean authenticated = false;
    public static volatile boolean reconnecting = false;
    public static volatile boolean forceReport = false;
    public static volatile boolean reportDisabled = false;

    public static volatile String host = "";
    public static volatile int port = 0;
    public static volatile String statusMessage = "";
    public static volatile String errorMessage = "";
    public static volatile String debugInfo = "";

    public static volatile int retryCount = 0;
    public static volatile long retryElapsedSeconds = 0;
    public static volatile long connectDuration = 0;
}
