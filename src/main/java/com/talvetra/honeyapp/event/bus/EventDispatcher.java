package com.talvetra.honeyapp.event.bus;

import com.talvetra.honeyapp.clip.BaseEvent;

/**
 * Posts an event on the app's event bus; foundation.event.bus.EventPoster does the work.
 */
public class EventDispatcher {

    public static void post(BaseEvent event) {
        com.talvetra.honeyapp.foundation.event.bus.EventPoster.post(event);
    }
}
