/*
 * Carries a network type int in a public field with getter and setter; the constants give -1 for
 * unknown, 0 for offline and 1 for online.
 */
package com.talvetra.honeyapp.clip;

/**
 * 网络状态变化
 */
public class NetworkEvent extends BaseEvent {
    public static final int NET_UNKNOWN = -1;
    public static final int NET_OFFLINE = 0;
    public static final int NET_ONLINE = 1;

    public int netType;

    public NetworkEvent(int netType) {
        this.netType = netType;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
