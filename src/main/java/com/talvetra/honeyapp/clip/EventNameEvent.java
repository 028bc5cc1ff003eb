/*
 * Wraps one event name string, set only at construction and read back by getEvent.
 */
package com.talvetra.honeyapp.clip;

public class EventNameEvent extends BaseEvent {

    private String event;

    public EventNameEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
