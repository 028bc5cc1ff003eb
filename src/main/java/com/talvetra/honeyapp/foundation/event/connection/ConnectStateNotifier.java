package com.talvetra.honeyapp.foundation.event.connection;

import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.event.model.ConnectStatusEvent;

/**
 * Publishes the IM connection state (0 connected, 1 lost, 4 retrying, 5 restored) as the
 * connection status event (ConnectStatusEvent) that ConnectStatusEventSubscriber hears.
 */
public class ConnectStateNotifier {

    public static void post(int state) {
        SystemEventPoster.postEvent(new ConnectStatusEvent(state));
    }
}
