/*
 * Builds a SYNC_MSG (0x0A) packet with an empty body, framed and encrypted by BasePacket.getData;
 * its tag reads "WRONG METHOD" because ProtocolType has no name for it.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.ProtocolType;

public class SyncMsgPacket extends Packet{

    public SyncMsgPacket() {
        setType((byte) ProtocolType.SYNC_MSG);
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
