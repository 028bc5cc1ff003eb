/*
 * Builds the SOH-typed auth packet. The payload is sent as given and only the HAUpProtos.Sauth
 * bytes pass through encryptSauth, framed with the usual 4-byte prefix and 12-byte header;
 * BasePacket's whole-body encryption and size report are not used.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.HAUpProtos;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.cipher.CipherSelector;

import java.nio.ByteBuffer;

public class HAUpSauthPacket extends Packet {

    private byte[] payload;
    private ByteBuffer encodedBuffer;

    @Override
    public byte[] getData() throws Exception {
        if (getEncodedBuffer() == null)
            return null;
        ByteBuffer encodedBuffer = getEncodedBuffer();
        ByteBuffer coded = encodedBuffer;
        ByteBuffer buffer = ByteBuffer.allocate(16 + coded.array().length);
        buffer.putInt(12 + coded.array().length);
        PacketHeader.write(header, buffer);
        buffer.put(coded.array());
        return buffer.array();
    }

    /**
     * The header's c_pk_len records the payload size, cast to short so that only its low 16 bits
     * are kept.
     */
    public HAUpSauthPacket(byte[] pkData, HAUpProtos.Sauth sauth) {
        super();
        this.payload = pkData;
        setType((byte) ProtocolType.SOH);

        setBytes(sauth.toByteArray());
        header.setCPkLength((short) payload.length);
    }

    public ByteBuffer getEncodedBuffer() throws Exception {
        // Built once and then cached, so getData's two calls encrypt only once. For example, a
        // 32-byte payload and 48 encrypted bytes give an 80-byte buffer, a prefix of 92 and a
        // 96-byte frame.
        if (this.encodedBuffer != null) {
            return encodedBuffer;
        }

        byte[] parameters = CipherSelector.getInstance().getCipher().encryptSauth(super.getExtra());

        encodedBuffer = ByteBuffer.allocate(payload.length + parameters.length);
        encodedBuffer.put(payload);
        encodedBuffer.put(parameters);

        return encodedBuffer;
    }
}
