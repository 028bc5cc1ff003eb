/*
 * Handler looked up by packet id or action; when matchReceive returns true, MessageDispatcher
 * treats the packet as consumed.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;

import org.json.JSONException;

public interface PacketHandler {

	public void registerHandler(String id, PacketHandler handler);
	
	public boolean matchReceive(IMJPacket packet) throws JSONException,Exception ;
}
