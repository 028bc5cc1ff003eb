/*
 * Event wrapping an HANoticeMessage for the event bus; the message is supplied at construction and
 * can be replaced with setMessage.
 */
package com.talvetra.honeyapp.foundation.event.model;

import com.talvetra.honeyapp.clip.BaseEvent;
import com.talvetra.molive.im.packethandler.cmsg.HANoticeMessage;

public class NoticeEvent extends BaseEvent {

    private HANoticeMessage message;


    public NoticeEvent(HANoticeMessage haNoticeMessage) {
        this.message = haNoticeMessage;
    }

    public HANoticeMessage getMessage() {
        return message;
    }

    public void setMessage(HANoticeMessage haNoticeMessage) {
        this.message = haNoticeMessage;
    }
}
