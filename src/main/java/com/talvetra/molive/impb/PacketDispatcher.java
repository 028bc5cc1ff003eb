/*
 * Plugs packet parsing and routing into the connection. parse delegates to Packet.parse,
 * createPacket supplies a PingPacket, and write hands each packet to dispatchPacket, which routes
 * it to a handler looked up on the connection.
 */
package com.talvetra.molive.impb;

import android.text.TextUtils;

import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.PacketHandler;
import com.talvetra.im.core.PacketParser;
import com.talvetra.molive.impb.packet.Packet;
import com.talvetra.molive.impb.packet.PingPacket;

import java.nio.ByteBuffer;

public class PacketDispatcher extends PacketParser {

    @Override
    public void write(ImConnection connection, com.talvetra.im.core.packet.Packet packet) throws Exception {
        dispatchPacket(connection, packet);
    }

    /**
     * 包分发机制
     */
    public static void dispatchPacket(ImConnection connection, com.talvetra.im.core.packet.Packet packet)
            throws Exception {
        try {
            PacketHandler handler = null;
            if (!TextUtils.isEmpty(packet.getId())) {
                // The id lookup uses the packet id as a string key.
                handler = connection.getHandler("" + packet.getId());
                if (handler != null && handler.matches(packet)) {
                    return;
                }
            }

            // The tag-based handler is tried only when no handler is registered for the id. A
            // handler found by id that does not match ends the search, and nothing else is done
            // with the packet.
            if (handler == null) {
                handler = connection.getActionHandler(packet.getTag());

                if (handler != null && handler.matches(packet)) {
                    return;
                }
            }
        } catch (NullPointerException ex) {
            throw ex;
        }
    }

    @Override
    public com.talvetra.im.core.packet.Packet parse(ByteBuffer buff) throws Exception {
        return Packet.parse(buff);
    }

    @Override
    public com.talvetra.im.core.packet.Packet createPacket() {
        return new PingPacket();
    }


}
