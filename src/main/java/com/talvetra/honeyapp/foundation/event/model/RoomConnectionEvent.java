package com.talvetra.honeyapp.foundation.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;

/**
 * Event tagged by an int type. TYPE_CONNECTED and TYPE_DISCONNECTED are named, but no value is enforced.
 */
public class RoomConnectionEvent extends BaseEvent {

    public static final int TYPE_CONNECTED = 1;

    public static final int TYPE_DISCONNECTED = 2;

    private int type;

    public RoomConnectionEvent(int t) {
        this.type = t;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
