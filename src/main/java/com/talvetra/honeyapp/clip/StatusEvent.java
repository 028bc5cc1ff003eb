/*
 * Carries an event type int, for which named constants 100, 101 and 102 are defined, and a code
 * string.
 */
package com.talvetra.honeyapp.clip;

public class StatusEvent extends BaseEvent {


    public static final int STATUS_OK = 100;
    public static final int STATUS_WARNING = 101;
    public static final int STATUS_ERROR = 102;

    private String code;
    private int eventType = -1;

    /**
     * Without a code argument the code becomes an empty string, not null.
     */
    public StatusEvent(int event) {
        this.eventType = event;
        this.code = "";
    }

    public StatusEvent(int event, String code) {
        this.eventType = event;
        this.code = code;
    }


    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getCode() {
        return code;
    }
}
