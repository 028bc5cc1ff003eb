/*
 * Sends the app state report: type APP_STATE (0x0C) with the serialized UploadAppStatus as the
 * body, encrypted and framed by BasePacket.getData; the overrides only delegate.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.HAUpProtos;
import com.talvetra.molive.impb.bean.ProtocolType;

public class UploadAppStatusPacket extends Packet {
    public UploadAppStatusPacket(HAUpProtos.UploadAppStatus uploadAppStatus) {
        setType((byte) ProtocolType.APP_STATE);
        setBytes(uploadAppStatus.toByteArray());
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
