package com.talvetra.honeyapp.foundation.imjson.client;

/**
 * State of the IM connection shared by the session services, the connection managers and the
 * debug output: flags, the current server and the times of the last connect.
 */
public class ConnectionStats {

    public static volatile boolean serviceAlive = false;
    public static volatile boolean serviceRunning = false;
    public static volatile boolean active = false;
    public static volatile boolean connected = false;
    public static volatile boolean authenticated = false;
    public static volatile boolean hasConnected = false;
    public static volatile boolean reconnecting = false;
    public static volatile boolean connectionAvailable = false;
    public static volatile boolean statusFlag = false;
    public static volatile boolean forceReport = false;
    public static volatile boolean reportDisabled = false;

    public static volatile String host = "";
    public static volatile int port = 0;
    public static volatile String statusMessage = "";
    public static volatile String errorMessage = "";
    public static volatile String lastErrorMessage = "";
    public static volatile String debugInfo = "";

    public static volatile int retryCount = 0;
    public static volatile int attemptCount = 0;
    public static volatile long elapsedSeconds = 0;
    public static volatile long retryElapsedSeconds = 0;
    public static volatile long connectTime = 0;
    public static volatile long connectDuration = 0;
    public static volatile long connectCostTime = 0;
    public static volatile long authTime = 0;
    public static volatile long handshakeTime = 0;
    public static volatile long presenceTime = 0;
    public static volatile long setupTime = 0;
}
