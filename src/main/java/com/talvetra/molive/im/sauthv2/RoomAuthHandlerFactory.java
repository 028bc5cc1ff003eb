/*
 * Connection factory that gives each connection a new RoomAuthHandler, so every connection has its
 * own lock, flags and retry count.
 */
package com.talvetra.molive.im.sauthv2;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.event.BaseConnectionListener;
import com.talvetra.honeyapp.foundation.imjson.client.auth.ConnectionHandlerFactory;

/**
 * 为连接创建 RoomAuthHandler。
 */
public class RoomAuthHandlerFactory extends ConnectionHandlerFactory {

	@Override
	public BaseConnectionListener createListener(AbstractConnection connection) {
		return new RoomAuthHandler(connection);
	}


}
