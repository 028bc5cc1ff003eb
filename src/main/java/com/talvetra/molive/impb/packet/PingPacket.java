/*
 * Builds a PING (0x01) packet with an empty body; getData still encrypts that empty body and
 * frames it with prefix and header.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.ProtocolType;

public class PingPacket extends Packet {


    public PingPacket() {
        setType((byte) ProtocolType.PING);
        setBytes(new byte[0]);
    }

    @Override
    public byte[] getExtra() {
        return super.getExtra();
    }

    @Override
    public byte[] getData() throws Exception {
        return super.getData();
    }
}
