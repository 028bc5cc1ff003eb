/*
 * Frames a protobuf packet for the wire. getData encrypts the body with the selected cipher and
 * writes a 4-byte length, the 12-byte PacketHeader, then the ciphertext. decode reads a header, a
 * 4-byte length and that many body bytes. Type, seqId and version live in the header, and
 * equality, hashing, toString and getId are all taken from it.
 */
package com.talvetra.molive.impb.packet;

import android.os.Looper;

import com.talvetra.honeyapp.exception.AppException;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.codec.IdGenerator;
import com.talvetra.molive.impb.cipher.CipherSelector;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * This class gives the basic PB packet structure, including 4 bytes length
 * prefix and 12 bytes header, the left fields are variable.
 */
public class BasePacket extends com.talvetra.im.core.packet.BasePacket implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final byte DEFAULT_TYPE = 1;
    protected static final int PREFIX_LENGTH = 4;
    protected PacketHeader header = null;
    private ByteBuffer body = null;

    /**
     * Each new packet gets a fresh header, the next id from IdGenerator as its seqId, and version
     * 1.
     */
    public BasePacket() {
        header = new PacketHeader();
        setSeqId(IdGenerator.nextId());
        setVersion(DEFAULT_TYPE);
    }

    /**
     * Uses the given header as it is, so seqId and version are whatever it already holds.
     */
    public BasePacket(PacketHeader header) {
        this.header = header;
    }

    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    public int getSeqId() {
        return header.getSeqId();
    }

    public void setSeqId(int seqId) {
        header.setSeqId(seqId);
    }

    public byte getType() {
        return header.getType();
    }

    @Override
    public String getTag() {
        return ProtocolType.getProtocolType((char) getType());
    }

    public void setType(byte type) {
        header.setType(type);
    }

    public byte getVersion() {
        return header.getVersion();
    }

    public void setVersion(byte version) {
        header.setVersion(version);
    }

    public PacketHeader getHeader() {
        return this.header;
    }

    @Override
    public byte[] getExtra() {
        // Returns the whole backing array, ignoring position and limit, so a buffer passed to
        // setBuffer contributes every byte of its array.
        return body.array();
    }

    public void setBytes(byte[] bytes) {
        body = ByteBuffer.wrap(bytes);
    }

    public void setBuffer(ByteBuffer data) {
        body = data;
    }

    /**
     * Decode binary byte array to BasePacket. Structure of binary byte array as
     * follows: 12 bytes header + 4 bytes data length + left data
     *
     * @throws Exception
     * @throws AppException
     */
    public static BasePacket decode(ByteBuffer buff) throws AppException, Exception {
        BasePacket packet = new BasePacket();
        PacketHeader.read(packet.header, buff);

        int dataLength = buff.getInt();
        // Rejects a negative length, or one longer than the bytes left (for example 20 with 10
        // remaining), before allocating.
        if (dataLength < 0 || dataLength > buff.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[dataLength];
        buff.get(data);

        packet.body = ByteBuffer.wrap(data);
        return packet;
    }

    public int getTotalLength() {
        // Header plus prefix plus body capacity, for example 12 + 4 + 100 = 116 for a 100-byte
        // body; this counts the plain body, not the ciphertext that getData writes.
        return PacketHeader.HEADER_LENGTH + PREFIX_LENGTH + body.capacity();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BasePacket that = (BasePacket) o;

        // Equal when both headers are null or the headers compare equal, so two packets match on
        // type, seqId and version alone.
        return !(header != null ? !header.equals(that.header) : that.header != null);
    }

    @Override
    public int hashCode() {
        return header != null ? header.hashCode() : 0;
    }

    @Override
    public String toString() {
        return header != null ? header.toString() : "";
    }

    public String describe() {
        return toString();
    }

    @Override
    public byte[] getData() throws Exception {
        if (this.body == null)
            return null;
        ByteBuffer coded = ByteBuffer.wrap(CipherSelector.getInstance().getCipher().encrypt(this.body.array()));
        ByteBuffer buffer = ByteBuffer.allocate(16 + coded.array().length);
        // The prefix counts the 12 header bytes and the ciphertext but not its own 4 bytes. For
        // example, 100 bytes of ciphertext gives a 116-byte array and a prefix of 112.
        buffer.putInt(12 + coded.array().length);

        // Frames whose prefix exceeds 0x4000 are still returned. Off the main thread, a report
        // with the header and the current stack is filed, and any failure while reporting is
        // swallowed.
        if (12 + coded.array().length > 0x4000) {
            try {
                if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                    StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Error!! PBlength Error,:" + (int) getHeader().getType() + getHeader().toString() + "\n");
                    if (stacks != null) {
                        for (StackTraceElement stack : stacks) {
                            sb.append(stack.getClassName());
                            sb.append("(");
                            sb.append(stack.getFileName());
                            sb.append(":");
                            sb.append(stack.getLineNumber());
                            sb.append(")");
                            sb.append("\n");
                        }
                    }

                    EventReporter.getInstance().reportException(new Exception(sb.toString()));
                }
            } catch (Exception e) {

            }
        }

        // Writing the header here also refreshes its lua version and app-state byte, giving the
        // layout prefix, header, ciphertext.
        PacketHeader.write(header, buffer);
        buffer.put(coded);
        return buffer.array();
    }

    @Override
    public String getId() {

        return "" + getSeqId();
    }

    @Override
    public void interrupt() {
        // Drops the body so that getData returns null afterwards; reset is empty in PacketHeader,
        // so the header fields remain.
        if (body != null) {
            body.clear();
            body = null;
        }
        if (header != null) {
            header.reset();
        }
    }
}
