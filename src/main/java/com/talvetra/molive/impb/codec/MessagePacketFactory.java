/*
 * Wraps an outgoing room message in a MessagePacket for one connection. It copies the content
 * type, text, nick and message id into an UpProtos.Message and tags the packet with MESSAGE_UP.
 */
package com.talvetra.molive.impb.codec;

import com.talvetra.im.core.ImConnection;
import com.talvetra.molive.im.packethandler.cmsg.IMRoomMessage;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.bean.UpProtos;
import com.talvetra.molive.impb.packet.MessagePacket;

public class MessagePacketFactory {

    public static MessagePacket buildMessagePacket(ImConnection connection, IMRoomMessage message){
        // A new protobuf is built on every call. RoomMessagePacket calls this before each attempt,
        // so each retry sends the message's current field values.
        UpProtos.Message msg = UpProtos.Message.newBuilder()
                .setType(message.getContentType())
                .setText(message.getTextContent())
                .setNick(message.getNick())
                .setMsgid(message.getMsgId())
                .build();
        // 3 为消息包类型
        return new MessagePacket(connection, (byte) ProtocolType.MESSAGE_UP,msg);
    }

}
