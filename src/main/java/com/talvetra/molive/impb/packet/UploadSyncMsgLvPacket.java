/*
 * Carries a serialized UploadSyncMsgLv with type UPLOAD_SYNC_MSG_LV (0x0B), encrypted and framed
 * by BasePacket.getData; ProtocolType has no name for this code, so its tag is "WRONG METHOD".
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.HAUpProtos;
import com.talvetra.molive.impb.bean.ProtocolType;

public class UploadSyncMsgLvPacket extends Packet {
    public UploadSyncMsgLvPacket(HAUpProtos.UploadSyncMsgLv uploadSyncMsgLv) {
        setType((byte) ProtocolType.UPLOAD_SYNC_MSG_LV);
        setBytes(uploadSyncMsgLv.toByteArray());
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
