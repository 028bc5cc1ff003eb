/*
 * Contract for payloads a connection can send, as text or bytes.
 */
package com.talvetra.honeyapp.foundation.imjson.client.packet;

/**
 * 指定一个远端可以识别的数据，以字节数组或字符串的形式传输
 */
public interface PacketContent {
	public String getText();
	public byte[] getBytes();
	public byte[] getBytesForVersion(int versionCode);
}
