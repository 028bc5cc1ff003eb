/*
 * Event carrying an int type code, with two named codes defined; the constructor stores any int
 * without checking it against them.
 */
package com.talvetra.honeyapp.foundation.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;

public class ConnectStatusEvent extends BaseEvent {

    public static final int TYPE_FIRST = 1;

    public static final int TYPE_SECOND = 2;

    private int type;

    public ConnectStatusEvent(int t) {
        this.type = t;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
