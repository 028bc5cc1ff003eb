/*
 * Generic packet. Its constructors set a type and raw body bytes, and parse turns one received
 * header-plus-body frame into a Packet with a decrypted body.
 */
package com.talvetra.molive.impb.packet;

import android.util.Log;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.cipher.CipherSelector;

import java.nio.ByteBuffer;

public class Packet extends BasePacket {

    public Packet() {
        super();
    }

    /**
     * Implicitly runs BasePacket's constructor first, so the packet still gets a new header and
     * seqId.
     */
    public Packet(byte type, byte[] bytes) {
        setContent(type, bytes);
    }

    public Packet(byte type, GeneratedMessageV3 bean) {
        setContent(type, bean.toByteArray());
    }

    public void setContent(byte type, byte[] bytes) {
        setType(type);
        setBytes(bytes);
    }

    public static Packet parse(ByteBuffer buff) throws Exception {
        Packet packet = new Packet();
        PacketHeader.read(packet.getHeader(), buff);

        // Sizes the body as the full backing array minus the header, so buff must hold exactly one
        // frame starting at array index 0 with no length prefix.
        byte[] src = new byte[buff.array().length - PacketHeader.HEADER_LENGTH];
        buff.get(src);

        Log.i("pbPacket", "getType:" + packet.getHeader().getType());
        // PONG bodies are kept as received; SOH uses decryptSauth and every other type uses the
        // general decrypt.
        if (packet.getHeader().getType() == ProtocolType.PONG) {
            packet.setBytes(src);
        } else if (packet.getHeader().getType() == ProtocolType.SOH) {
            src = CipherSelector.getInstance().getCipher().decryptSauth(src);//解密
            packet.setBuffer(ByteBuffer.wrap(src));
        } else {
            src = CipherSelector.getInstance().getCipher().decrypt(src);//解密
            packet.setBuffer(ByteBuffer.wrap(src));
        }

        return packet;
    }

    public boolean hasContent() {
        return getExtra() != null;
    }

}
