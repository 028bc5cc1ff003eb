/*
 * Event wrapping an HAHotUpdateMessage for the event bus; the message may be passed in or set
 * later, and is null after the empty constructor.
 */
package com.talvetra.honeyapp.foundation.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;
import com.talvetra.molive.im.packethandler.cmsg.HAHotUpdateMessage;

public class HotUpdateEvent extends BaseEvent {

    private HAHotUpdateMessage message;

    public HotUpdateEvent() {
    }

    public HotUpdateEvent(HAHotUpdateMessage msg) {
        this.message = msg;
    }

    public HAHotUpdateMessage getMessage() {
        return message;
    }

    public void setMessage(HAHotUpdateMessage haHotUpdateMessage) {
        this.message = haHotUpdateMessage;
    }
}
