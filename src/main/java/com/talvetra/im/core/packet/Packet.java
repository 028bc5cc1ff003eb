/*
 * Contract for a packet: payload bytes, extra bytes, an id and a tag.
 */
package com.talvetra.im.core.packet;

public interface Packet {

	public byte[] getData() throws Exception;

	public byte[] getExtra() throws Exception;

	public String getId();

	public String getTag();
}
