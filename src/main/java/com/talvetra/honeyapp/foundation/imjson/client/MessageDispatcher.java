/*
 * Singleton that turns raw incoming text into an IMJPacket and routes it. The connection's
 * synchronizer gets the packet first. After that come the handler registered under the packet id,
 * the handler registered under its action, and last the wildcard action "*".
 */
package com.talvetra.honeyapp.foundation.imjson.client;

import com.talvetra.honeyapp.foundation.imjson.client.log.Logger2;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.im.base.MessageSynchronizer;

import org.json.JSONException;

public class MessageDispatcher {

    private static MessageDispatcher instance = null;

    private Logger2 logger = AbstractConnection.getLoggerFactory().createLogger("JsonParser");

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void dispatch(AbstractConnection connection, String data) throws JSONException, Exception {
        IMJPacket packet;
        // Data that StringUtils.isEmpty reports empty is not parsed; it becomes a packet with
        // action po.
        if (!StringUtils.isEmpty(data)) {
            packet = IMJPacket.parse(data);
        } else {
            packet = new IMJPacket();
            packet.setAction("po");
        }

        MessageSynchronizer synchronizer = connection.getSynchronizer();
        // If the synchronizer returns true, it has consumed the packet and no handler is
        // consulted.
        if (synchronizer != null && synchronizer.handlePacket(packet)) {

        } else {
            PacketHandler adapter = null;

            // Each stage runs only if no earlier stage found a handler; a found handler whose
            // matchReceive returns false ends the search without the warning.
            if (packet.hasField("id")) {
                adapter = connection.getMsgHandler(packet.getId());
                if (adapter != null && adapter.matchReceive(packet)) {
                    return;
                }
            }

            if (adapter == null) {
                adapter = connection.getActionHandler(packet.getAction());
                if (adapter != null && adapter.matchReceive(packet)) {
                    return;
                }
            }

            if (adapter == null) {
                adapter = connection.getActionHandler("*");
                if (adapter != null && adapter.matchReceive(packet)) {
                    return;
                }
            }

            if (adapter == null) {
                logger.warn("adapter not found by '" + data + "'");
            }
        }

    }
}
