package com.talvetra.referee.hosts;

/**
 * Receives the host and port chosen for a connection.
 */
public interface ConnectCallback {
    /**
     * @param host 需要链接的 host
     * @param port 需要链接的 port
     */
    void onHost(String host, int port);
}
