/*
 * Receives EventTagEvent on the main thread, re-declaring the abstract handler with the concrete
 * EventTagEvent parameter type.
 */
package com.talvetra.honeyapp.data.bus;

import com.talvetra.honeyapp.clip.EventTagEvent;
import com.talvetra.honeyapp.event.base.MainThreadEventSubscriber;

public abstract class EventTagEventSubscriber extends MainThreadEventSubscriber<EventTagEvent> {

    @Override
    public abstract void onEventMainThread(EventTagEvent event);
}
