/*
 * A ConnectionManager variant whose retry address list is built at construction from
 * UserSessionIMServer entries, each turned into a ServerAddress with the same host and port.
 */
package com.talvetra.molive.impb;

import com.talvetra.honeyapp.foundation.imjson.client.ServerAddress;
import com.talvetra.molive.account.UserSessionIMServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public  class ServerListConnectionManager extends ConnectionManager
{
  public ServerListConnectionManager(PbBaseSessionService sessionService, List<UserSessionIMServer> serverList)
  {
    super(sessionService);
    // Replaces the empty list made by the superclass constructor. A null or empty input leaves it
    // empty, so scheduleLogin never changes address.
    this.addressList = toNetAddresses(serverList);
  }

  private ArrayList<ServerAddress> toNetAddresses(List<UserSessionIMServer> serverList) {
    ArrayList list;
    if ((serverList != null) && (serverList.size() > 0))
    {
      list = new ArrayList();
      Iterator iterator = serverList.iterator();
      while (iterator.hasNext())
      {
        UserSessionIMServer imServer = (UserSessionIMServer)iterator.next();
        ServerAddress Add = new ServerAddress(imServer.getHost(), imServer.getPort());
        list.add(Add);
      }
    }
    else {
      list = new ArrayList();
    }
    return list;
  }
}
