/*
 * Sends a normal room chat message as a Succession task.
 */
package com.talvetra.molive.im.task;

import com.talvetra.honeyapp.foundation.imjson.client.packet.WaitResultPacket;
import com.talvetra.molive.im.packethandler.cmsg.IMRoomMessage;

public class ChatMessageTask extends MessageTask {

    /**
     * 普通连续发送的消息
     */
    public ChatMessageTask(IMRoomMessage msg) {
        super(SendType.Succession, msg);
    }

    @Override
    protected void fillPacket(IMRoomMessage message, WaitResultPacket msgPacket) throws Exception {
        // Only content type 1 gets style, nick and text; other types keep just what buildPacket
        // set.
        if (message.getContentType() == 1) {
            msgPacket.setStyle(message.getContentStyle());
            msgPacket.setNick(message.getNick());
            msgPacket.setText(message.getTextContent());
        }
    }

}
