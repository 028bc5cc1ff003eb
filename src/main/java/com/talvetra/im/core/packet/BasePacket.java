/*
 * Abstract Packet that adds an interrupt hook, which each concrete packet must implement.
 */
package com.talvetra.im.core.packet;

public abstract class BasePacket implements Packet {

	public abstract void interrupt();
}
