/*
 * Event wrapping an HACommonMessage so it can travel on the event bus; the message can be given at
 * construction or set later.
 */
package com.talvetra.honeyapp.foundation.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;

public class CommonMessageEvent extends BaseEvent {

    private HACommonMessage message;

    /**
     * Leaves the message null until setMessage is called.
     */
    public CommonMessageEvent() {
    }

    public CommonMessageEvent(HACommonMessage msg) {
        this.message = msg;

    }

    public HACommonMessage getMessage() {
        return message;
    }

    public void setMessage(HACommonMessage haCommonMessage) {
        this.message = haCommonMessage;
    }
}
