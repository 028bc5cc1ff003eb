package com.talvetra.honeyapp.foundation.imjson.client.sync;

/**
 * Network state as the IM synchronizers see it: whether a link is up, how often to sync and at
 * which level. This base assumes a link; subclasses read the device.
 */
public class NetworkMonitor {

    public boolean isConnected() {
        return true;
    }

    public boolean isDisconnected() {
        return !isConnected();
    }

    /** Seconds between two sync rounds. */
    public int getIntervalSeconds() {
        return isConnected() ? 10 : 3;
    }

    /** 1 on a good link, higher on slower ones, 0 when unknown. */
    public int getSyncLevel() {
        return isConnected() ? 1 : 0;
    }
}
