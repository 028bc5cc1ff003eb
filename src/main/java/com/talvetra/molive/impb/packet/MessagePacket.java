/*
 * Wraps a protobuf message as a Packet of the given type; the connection argument is accepted but
 * not stored.
 */
package com.talvetra.molive.impb.packet;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.im.core.ImConnection;

public class MessagePacket extends Packet {

    private final static int DEFAULT_VALUE = 10;

    public MessagePacket(ImConnection connection, byte type, GeneratedMessageV3 bean) {
        super(type, bean);
    }

}
