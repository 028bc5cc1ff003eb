package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.HAUpProtos;

public class UploadAppStatusPacket extends Packet {
    public UploadAppStatusPacket(HAUpProtos.UploadAppStatus uploadAppStatus) {
        // 12 is ProtocolType.APP_STATE (0x0C).
        setType((byte) 12);
        setBytes(uploadAppStatus.toByteArray());
    }

    /**
     * These overrides only delegate; framing and encryption come from BasePacket.getData.
     */
    @Override
    public byte[] getExtra() {
        return super.getExtra();
    }

    @Override
    public byte[] getData() throws Exception {
        return super.getData();
    }
}
