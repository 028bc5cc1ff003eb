package com.talvetra.im.core;

import com.talvetra.im.core.packet.Packet;

import java.nio.ByteBuffer;

/**
 * Installed per connection through ImConnection.setPacketParser. write() takes the connection as
 * an argument, so one parser instance is not tied to a single connection.
 */
public abstract class PacketParser {

    /**
     * 解析数据包
     * 
     * @param buffer 数据缓冲
     * @return 数据包
     */
    public abstract Packet parse(ByteBuffer buffer) throws Exception;

    /**
     * 写数据包
     * 
     * @param connection 连接
     * @param packet 数据包
     * @throws Exception
     */
    public abstract void write(ImConnection connection, Packet packet) throws Exception;

    /**
     * create packet according to specific protocol
     * 
     * @return
     */
    public abstract Packet createPacket();
}
