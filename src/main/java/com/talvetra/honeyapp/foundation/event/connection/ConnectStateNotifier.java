package com.talvetra.honeyapp.foundation.event.connection;

import de.greenrobot.event.EventBus;

/**
 * Publishes the IM connection state (0 connected, 1 lost, 4 retrying, 5 restored) on the event
 * bus.
 */
public class ConnectStateNotifier {

    public static void post(int state) {
        EventBus.getDefault().post(new ConnectStateEvent(state));
    }

    public static class ConnectStateEvent {
        private final int state;

        public ConnectStateEvent(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
