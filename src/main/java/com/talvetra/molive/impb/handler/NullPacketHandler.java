/*
 * Handler for the PB protocol that accepts no packet and does nothing: matches always returns
 * false and handle is empty.
 */
package com.talvetra.molive.impb.handler;

import com.talvetra.im.core.PacketHandler;
import com.talvetra.molive.impb.packet.Packet;

/**
 * PB协议的空处理器
 */
public class NullPacketHandler implements PacketHandler<Packet> {
    @Override
    public boolean matches(Packet packet) throws Exception {
        return false;
    }

    @Override
    public void handle(Object pattern, PacketHandler handler) {

    }
}
