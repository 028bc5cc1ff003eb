/*
 * Builds a waiting request packet with action "set" and an "ns" namespace field that stays empty
 * until setNameSpace is called again; reply matching is left to WaitResultPacket.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.WaitResultPacket;

import org.json.JSONException;

public class RoomSetPacket extends WaitResultPacket {

    public RoomSetPacket() {
        super();
        setAction("set");
        setNameSpace("");
        setResendCount(-1);
    }

    public void setNameSpace(String namespace) {
        try {
            // A JSONException here leaves the namespace unset without notice.
            putValue("ns", (Object) namespace);
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean matchReceive(IMJPacket packet) throws JSONException, Exception {
        return super.matchReceive(packet);
    }
}
