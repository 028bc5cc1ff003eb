package com.talvetra.honeyapp.foundation.imjson.client;

import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;

/**
 * Connection callbacks. onDisconnected fires during disconnect; onError fires only after
 * reportError has disconnected a live connection.
 */
public interface ConnectionListener {

	/**
	 * 处理在消息处理过程中发生的错误
	 * @param msg
	 * @param throwable
	 */
	public void onError(String msg, Throwable throwable);
	
	/**
	 * 处理服务对返回消息的错误
	 * @param code
	 * @param msg
	 * @param packet
	 */
	public void onErrorPacket(int code, String msg, IMJPacket packet);
	
	/**
	 * 连接断开
	 */
	public void onDisconnected();
	
	public void onPacket(IMJPacket packet);

}
