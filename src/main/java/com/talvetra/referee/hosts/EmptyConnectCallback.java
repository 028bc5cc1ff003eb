/*
 * No-op ConnectCallback that ignores every host and port it is given.
 */
package com.talvetra.referee.hosts;

public class EmptyConnectCallback implements ConnectCallback {
    @Override
    public void onHost(String host, int port) { }
}
