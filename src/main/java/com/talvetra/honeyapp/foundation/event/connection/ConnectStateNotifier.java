package com.talvetra.honeyapp.foundation.event.connection;

import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.foundation.event.model.TypedEventA;

/**
 * Publishes the IM connection state (0 connected, 1 lost, 4 retrying, 5 restored) as the
 * connection status event (TypedEventA) that FoundationDEventSubscriber hears.
 */
public class ConnectStateNotifier {

    public static void post(int state) {
        SystemEventPoster.postEvent(new TypedEventA(state));
    }
}
