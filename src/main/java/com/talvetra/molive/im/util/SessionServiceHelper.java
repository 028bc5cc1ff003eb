/*
 * Starts and binds the session service for a Context and keeps its remote interface in the static
 * sessionService, which the helper methods call through. bind wraps the context, starts the
 * service, then binds with a ServiceConnectionProxy; the proxy stores the interface on connect
 * before forwarding to the caller's callback. The returned ServiceToken is what unbind needs.
 * Bindings are tracked in a WeakHashMap keyed by the wrapper, and sessionService is cleared when
 * the last one is unbound.
 */
package com.talvetra.molive.im.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvetra.framework.utils.Logger;
import com.talvetra.molive.account.BackupIms;
import com.talvetra.molive.account.UserSession;
import com.talvetra.molive.impb.IPbHaniSessionService;
import com.talvetra.molive.impb.PbHaniSessionService;

import java.util.WeakHashMap;

public final class SessionServiceHelper {

  private static final Logger logger = new Logger(SessionServiceHelper.class.getSimpleName());


  public static IPbHaniSessionService sessionService = null;

  /**
   * Weak keys: an entry lasts only while something, such as its ServiceToken, holds the wrapper
   * strongly.
   */
  private static final WeakHashMap<Context, ServiceConnectionProxy> connections =
      new WeakHashMap<Context, ServiceConnectionProxy>();

  public static IPbHaniSessionService getSessionService() {
    return sessionService;
  }

  public static final ServiceToken bind(final Context context, final ServiceConnection callback) {
    ContextWrapper contextWrapper =
        new ContextWrapper(context);

    // bindService below passes flags 0, which does not create the service, so it is started here
    // first.
    contextWrapper.startService(new Intent(contextWrapper, PbHaniSessionService.class));
    ServiceConnectionProxy binder =
        new ServiceConnectionProxy(callback, contextWrapper.getApplicationContext());
    ServiceToken ret = null;
    // Returns null when binding fails, and nothing is recorded then.
    if (contextWrapper.bindService((new Intent()).setClass(contextWrapper,
        PbHaniSessionService.class), binder, 0)) {
      connections.put(contextWrapper, binder);
      logger.debug("ServiceToken,new one!!");
      ret = new ServiceToken(contextWrapper);
    } else {
      logger.debug("ServiceToken,failed!!");
    }
    return ret;
  }

  public static void unbind(ServiceToken token) {
    if (null != token) {
      ContextWrapper mContextWrapper = token.context;
      ServiceConnectionProxy mBinder = connections.remove(mContextWrapper);
      if (mBinder != null) {
        mContextWrapper.unbindService(mBinder);
        // Only the last unbind clears the shared interface, because other bindings may still use
        // it.
        if (connections.isEmpty())
          sessionService = null;
      }
    }
  }

  public static final class ServiceConnectionProxy implements ServiceConnection {
    private final ServiceConnection callback;
    private final Context context;

    public ServiceConnectionProxy(ServiceConnection callback, Context context) {
      this.callback = callback;
      this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Stored before the callback runs, so the callback can already use getSessionService.
      sessionService = IPbHaniSessionService.Stub.asInterface(service);
      if (this.callback != null) {
        callback.onServiceConnected(className, service);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      if (this.callback != null) {
        callback.onServiceDisconnected(className);
      }
      // Cleared after the callback, so the callback still sees the old interface.
      sessionService = null;
    }
  }

  public static void updateSession(UserSession userSession, BackupIms backupIms, String feedAct) {
  }

  public final static class ServiceToken {
    public ContextWrapper context;

    public ServiceToken(ContextWrapper context) {
      this.context = context;
    }
  }

  public static void setBackupIms(BackupIms ims) {
    try {
      // Requires a bound service; a RemoteException is ignored.
      sessionService.setBackupIms(ims);
    } catch (RemoteException e) {
    }
  }

  public static void clearSession() {
    try {
      // Asks the service to retry its connection; this also requires a bound service.
      sessionService.retryConnection();
    } catch (RemoteException e) {
    }
  }

  /**
   * Each of these returns its default (null, -1 or false) when no service is bound or the remote
   * call fails; disconnect then does nothing.
   */
  public String getSessionKey() {
    String sessionKey = null;
    try {
      // The value is the service's current IM host.
      sessionKey = null == sessionService ? null : sessionService.getIMCurrentHost();
    } catch (RemoteException e) {
    }
    return sessionKey;
  }

  public int getSessionIndex() {
    int index = -1;
    try {
      // The value is the service's current IM port.
      index = null == sessionService ? -1 : sessionService.getIMCurrentPort();
    } catch (RemoteException e) {
    }
    return index;
  }

  public static boolean isSessionReady() {
    try {
      // Reports ready when no service is bound or the call fails; otherwise it returns the
      // service's authentication state.
      return null == sessionService ? true : sessionService.isAuthenticated();
    } catch (RemoteException e) {

    }
    return true;
  }

  public boolean isConnected() {
    boolean isConnected = false;
    try {
      isConnected = null != sessionService && sessionService.isConnected();
    } catch (RemoteException e) {
    }
    return isConnected;
  }

  public void disconnect() {
    try {
      if (null != sessionService)
        sessionService.close();
    } catch (RemoteException e) {
    }
  }

}
