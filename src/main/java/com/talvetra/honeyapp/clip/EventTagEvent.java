/*
 * Same shape as EventNameEvent: one private string from the constructor, no setter.
 */
package com.talvetra.honeyapp.clip;

public class EventTagEvent extends BaseEvent {

    private String event;

    public EventTagEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

}
