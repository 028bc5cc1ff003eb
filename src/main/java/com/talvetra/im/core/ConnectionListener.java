/*
 * Callbacks for connection events. ImConnection.reset calls onReconnect on each registered
 * listener.
 */
package com.talvetra.im.core;

public interface ConnectionListener {

    /** 已经连接到服务器 */
    void onConnected();

    /** 当前连接关闭 */
    void onClosed(int type, String msg);

    /** 连接过程中发生错误 */
    void onError(String msg, Throwable tr);

    void onReconnect();
}
