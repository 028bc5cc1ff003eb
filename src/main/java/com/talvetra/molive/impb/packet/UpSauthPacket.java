/*
 * Builds the SOH-typed auth packet from an UpProtos.Sauth. Only the Sauth bytes pass through
 * encryptSauth and the payload goes first as given, then prefix and header wrap both; BasePacket's
 * whole-body encryption and size report are bypassed.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.bean.UpProtos;
import com.talvetra.molive.impb.cipher.CipherSelector;

import java.nio.ByteBuffer;

public class UpSauthPacket extends Packet {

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

    public UpSauthPacket(byte[] pkData, UpProtos.Sauth sauth) {
        super();
        this.payload = pkData;
        setType((byte) ProtocolType.SOH);

        setBytes(sauth.toByteArray());
        // c_pk_len carries the payload length as a short, keeping only its low 16 bits; the
        // encrypted Sauth bytes follow that many payload bytes.
        header.setCPkLength((short) payload.length);
    }

    public ByteBuffer getEncodedBuffer() throws Exception {
        // Cached after the first build, so getData's two calls encrypt once. For example, a
        // 16-byte payload with 40 encrypted bytes gives a 56-byte buffer, a prefix of 68 and a
        // 72-byte frame.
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
