package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;
import com.talvetra.honeyapp.foundation.event.model.ConnectStatusEvent;

/**
 * Hears the IM connection status (ConnectStatusEvent) on the main thread.
 */
public abstract class ConnectStatusEventSubscriber extends MainThreadEventSubscriber<ConnectStatusEvent> {
}
