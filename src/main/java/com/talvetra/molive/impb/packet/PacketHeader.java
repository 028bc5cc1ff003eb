/*
 * Holds and serializes the 12-byte packet header: read fills an existing header from a buffer in
 * wire order, and write emits the same order. equals and getId rest on type, seqId and version,
 * while getData and getExtra return empty arrays.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.exception.AppException;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.cipher.CipherSelector;

import java.nio.ByteBuffer;

public class PacketHeader implements com.talvetra.im.core.packet.Packet {

    public static final int HEADER_LENGTH = 12;
    /**
     * 协议类型
     * <ul>
     *   <li>Ping</li>
     *   <li>Pong</li>
     *   <li>...</li>
     * </ul>
     * */
    private byte type;
    private int seqId = 0;
    private byte version = 1;
    private short luaVersion = 0;
    private short cPkLength = 0;
    private byte ext = 0;
    private byte statFlag = 0;

    public byte getType() {
        return type;
    }

    @Override
    public String getTag() {
        return ProtocolType.getProtocolType((char) type);
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public static PacketHeader read(PacketHeader header, ByteBuffer buff) {
        // Wire order over 12 bytes: version 1, type 1, lua version 2, c_pk_len 2, seqId 4, stat
        // flag 1, ext 1; write must keep the same order.
        byte version = buff.get();
        byte type = buff.get();
        short luaVersionshort = buff.getShort();
        short c_pk_len = buff.getShort();
        int seqId = buff.getInt();
        byte stat_flag = buff.get();
        byte ext = buff.get();

        header.luaVersion = luaVersionshort;
        header.cPkLength = c_pk_len;
        header.ext = ext;
        header.statFlag = stat_flag;
        header.seqId = seqId;
        header.type = type;
        header.version = version;

        return header;
    }

    public static void write(PacketHeader header, ByteBuffer buff) throws AppException {
        int luaVersion = CipherSelector.getInstance().getKeyHolder().getProtocolVersion();
        // The protocol version is cut to a byte and sign-extended to a short, so 200 becomes -56;
        // each write replaces the header's own lua version.
        header.luaVersion = (short) (byte) luaVersion;

        buff.put(header.version);
        buff.put(header.type);
        buff.putShort(header.luaVersion);
        buff.putShort(header.cPkLength);
        buff.putInt(header.seqId);
        // The stat byte comes from the current app state at write time, not from a statFlag read
        // from a received header.
        buff.put((byte) AppManager.appState);
        buff.put(header.ext);


    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PacketHeader that = (PacketHeader) o;

        return type == that.type && seqId == that.seqId && version == that.version;

    }

    @Override
    public int hashCode() {
        // A Java int shifted by 32 is unchanged, so seqId ^ (seqId >>> 32) is 0 and the hash
        // depends on type and version only.
        return (31 * ((31 * type) + (seqId ^ (seqId >>> 32)))) + version;
    }

    @Override
    public String toString() {
        return "PbPacketHeader{" +
                "type=" + type +
                ", seqId=" + seqId +
                ", version=" + version +
                ", lua_ver=" + luaVersion +
                ", c_pk_len=" + cPkLength +
                '}';
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }

    @Override
    public byte[] getExtra() {
        return new byte[0];
    }

    /**
     * Empty, so header fields survive BasePacket.interrupt.
     */
    public void reset() {

    }

    @Override
    public String getId() {
        return "" + seqId;
    }

    public void setCPkLength(short cPkLength) {
        this.cPkLength = cPkLength;
    }
}
