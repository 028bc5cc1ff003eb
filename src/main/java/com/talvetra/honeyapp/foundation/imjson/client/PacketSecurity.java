/*
 * Contract for packet encryption, compression lists and session-key handling on a connection.
 * SocketConnection calls start after each connect and counts as security-ready only while isReady
 * returns true; AbstractConnection.disconnect also calls start. The other methods cover byte and
 * string encoding, packet encryption and packet creation, the client and server compression lists,
 * and the session key.
 */
package com.talvetra.honeyapp.foundation.imjson.client;

import com.talvetra.honeyapp.foundation.imjson.client.errors.ConnectionException;
import com.talvetra.honeyapp.foundation.imjson.client.errors.SendException;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PacketContent;

import java.io.IOException;

import org.json.JSONException;

public interface PacketSecurity {

    public void start();

    public void reset();

    public byte[] encryptBytes(byte[] bytes) throws SendException, IOException;

    public byte[] decryptBytes(byte[] bytes) throws ConnectionException;

    public String encodeString(String data) throws SendException, IOException;

    public void encryptPacket(IMJPacket packet) throws JSONException;

    public PacketContent createPacket() throws JSONException;

    public int[] getServerCompress();

    public void setServerCompress(int[] serverCompress);

    public int[] getClientCompress();

    public void setClientCompress(int[] clientCompress);

    public void setSessionKey(String sessionKey);

    public String getSessionKey();


    public boolean isReady();

    public int getKeyVersion();
}
