/*
 * Connection manager that builds its server address list from the account's IM server entries when
 * it is constructed. Each entry's host and port becomes one ServerAddress, in the same order as
 * the input list.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.foundation.imjson.client.ServerAddress;
import com.talvetra.molive.account.UserSessionIMServer;

import java.util.ArrayList;
import java.util.List;

public class ImHostListSession extends IMConnectionManager {

	public ImHostListSession(IMBaseSessionService service, List<UserSessionIMServer> servers) {
		super(service);
		this.addresses = createHostList(servers);
	}

	private ArrayList<ServerAddress> createHostList(List<UserSessionIMServer> servers) {
		// Stays null when the server list is null or empty, so the inherited addresses field is
		// left null rather than empty in that case.
		ArrayList<ServerAddress> addresses = null;
		if(servers != null && servers.size() > 0) {
			addresses = new ArrayList<ServerAddress>();
			for (UserSessionIMServer ims : servers) {
				ServerAddress address = new ServerAddress(ims.getHost(), ims.getPort());
				addresses.add(address);
			}
		}
		return addresses;
	}
}
