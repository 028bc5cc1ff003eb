package com.talvetra.honeyapp.foundation.monitor.connect;

import com.talvetra.honeyapp.foundation.event.connection.ConnectStateNotifier;

/**
 * Connection state reports of the JSON IM; the same notice as ConnectStateNotifier.
 */
public class ConnectStatus {

    public static void report(int state) {
        ConnectStateNotifier.post(state);
    }
}
