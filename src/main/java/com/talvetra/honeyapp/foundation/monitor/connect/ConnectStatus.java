package com.talvetra.honeyapp.foundation.monitor.connect;

import com.talvetra.honeyapp.foundation.event.connection.ConnectStateNotifier;

/**
 * Reports the IM connection state (0 connected, 1 lost, 4 retrying, 5 restored) to the app;
 * ConnectStateNotifier publishes it.
 */
public class ConnectStatus {

    public static void report(int state) {
        ConnectStateNotifier.post(state);
    }
}
