/*
 * Packet with empty data and extra arrays and a null id and tag; PacketWriter queues it as the
 * stop signal for its writer thread.
 */
package com.talvetra.im.core.packet;

public class EmptyPacket extends BasePacket {

	public EmptyPacket() {
	}

	@Override
	public byte[] getData() {
		return new byte[0];
	}

	@Override
	public byte[] getExtra() {
		return new byte[0];
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void interrupt() {
		
	}

}
