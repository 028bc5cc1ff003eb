/*
 * Receives EventNameEvent on the main thread, re-declaring the abstract handler with the concrete
 * EventNameEvent parameter type.
 */
package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.clip.EventNameEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class EventNameEventSubscriber extends MainThreadEventSubscriber<EventNameEvent> {

    @Override
    public abstract void onEventMainThread(EventNameEvent event);
}
