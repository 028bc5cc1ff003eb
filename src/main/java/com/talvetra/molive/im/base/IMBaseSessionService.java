/*
 * Keeps one IM connection open for a logged-in user as an Android bound service and moves it
 * through connect, success, disconnect and shutdown. Binding clears the manager's error state and
 * calls login, which hands a ConnectTask to the IM executor. The task connects, authenticates with
 * the group and joins a room, then restarts the send dispatcher and stops the manager. A login
 * error code is reported to the manager; any other failure goes to onDisconnected, which pauses
 * the dispatcher and restarts the manager. The static ConnectionStats fields are updated at each
 * stage, and subclasses supply the connection and the auth retry.
 */
package com.talvetra.molive.im.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionConfig;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;
import com.talvetra.honeyapp.foundation.imjson.client.auth.AuthVersion;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ErrorCodeException;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.molive.account.UserManager;

public abstract class IMBaseSessionService extends Service {

	
	public static final String PUBLIC_PREFERENCE_KEY_HOST = "im_host";
	public static final String PUBLIC_PREFERENCE_KEY_PORT = "im_port";
	/**
	 * Prefixed with the app's package name so the broadcast action is specific to this app.
	 */
	public static final String ACTION_LIVE_RESTARTSERVICE = DeviceInfoUtil.getPackageName() + ".action.live.restartxmpp";
	public AbstractConnection mImjConnection;
	public TaskDispatcher mSendTaskDispather = null;
	private IMConnectionManager mImjManager = null;
	private boolean mServiceError = false;
	private BroadcastReceiver reStartReceiver = null;
	/**
	 * Volatile because login sets it on the caller's thread while ConnectTask clears it on the IM
	 * executor thread; while true, further login calls return without queuing a second connect.
	 */
	private volatile boolean mLogining = false;
	/**
	 * Sent as 1 to authenticateWithGroup until the first successful connect; onConnectSuccess sets
	 * it false, so later reconnects send 0.
	 */
	private boolean mNeedHisMsg = true;
	private TaggedLogger log = new TaggedLogger(getClass().getSimpleName());

	public class LocalBinder extends Binder {
		public IMBaseSessionService getService() {
			return IMBaseSessionService.this;
		}
	}

	private LocalBinder mBindler;

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mSendTaskDispather != null) {
			mSendTaskDispather.isPaused();
		}
		
		if(mImjManager != null) {
			mImjManager.close();
		}
		
		if(mImjConnection != null) {
			mImjConnection.removeConnectionListener(mImjManager);
			mImjConnection.disconnect();
		}
		
		// Resets the shared status so other readers of ConnectionStats see the service as closed.
		ConnectionStats.connected = false;
		ConnectionStats.hasConnected = false;
		ConnectionStats.statusMessage = "IM Service closed";
		ConnectionStats.active = false;
		
		// Exceptions from unregistering are swallowed, so a receiver that was never registered
		// does not interrupt teardown.
		AuthVersion.resetSavedVersion();
		
        try {
        	unregisterReceiver(reStartReceiver);
        }catch (Exception ex){
        }
	}

    /**
     * 终止service
     */
    public void close(){
        stopSelf();
    }

    protected abstract AbstractConnection initConnection();
	
	private void clearStatus() {
		mSendTaskDispather.isPaused();
		mImjManager.close();
		mImjConnection.clearMsgHandlers();
		if (mImjConnection.getSynchronizer() != null) {
			mImjConnection.getSynchronizer().stop();
		}
		if (mImjConnection.getPacketSecurity() != null) {
			mImjConnection.getPacketSecurity().clear();
		}
	}

	
	/**
	 * Returns without doing anything when the user is logged out, the network is down, the
	 * connection is already authenticated or a connect is in progress. Otherwise it sets mLogining
	 * before queuing the task, so a later call sees it.
	 */
	void login() {
		if(!UserManager.getInstance().isLoggedIn()) {
			return;
		}
		if(!DeviceInfoUtil.isNetworkAvailable()) {
			return;
		}
		
		if(mImjConnection.isAuthenticated() || mLogining) {
			return;
		}
		mLogining = true;
		ThreadManager.getExecutor(ThreadManager.ExecutorType.IM).execute(new ConnectTask());
	}
	
	
	/**
	 * Runs on the executor thread after join succeeds: the dispatcher resumes sending and the
	 * manager's reconnect cycle is stopped.
	 */
	private void onConnectSuccess() {
		mSendTaskDispather.restart();
		mImjManager.stop();
		
		ConnectionStats.connected = true;
		ConnectionStats.hasConnected = true;
		
		mNeedHisMsg = false;
	}
	
	protected abstract void retryAuth();
	
	public void retryConnection() {
		retryAuth();
	}
	
	/**
	 * 已断开链接.看是否需要重连
	 */
	public void onDisconnected(boolean retry) {
		ConnectionStats.connected = false;
		
		mSendTaskDispather.pauseThread();
		mImjConnection.disconnect();
		
		if(retry) {
			mImjManager.start();
		}
	}
	
	public TaskDispatcher getDispather() {
		return this.mSendTaskDispather;
	}
	
	public void onConnectWarn() {
		mSendTaskDispather.isPaused();
	}
	
	/**
     * 修改im连接的目标服务器地址
     */
    public void changeHost(String host, int port){
        ConnectionConfig configuration = mImjConnection.getConfig();
        configuration.setHost(host);
        configuration.setPort(port);
    }

    /**
     * 修改新ip配置保存
     */
    public void saveNewAddress(String host, int port){
        FeaturePreferences.putString(PUBLIC_PREFERENCE_KEY_HOST, host);
        FeaturePreferences.putInt(PUBLIC_PREFERENCE_KEY_PORT, port);
    }

	private class ConnectTask implements Runnable {

		@Override
		public void run() {
            long start = System.currentTimeMillis();
			try {
                ConnectionConfig configuration = mImjConnection.getConfig();
                log.info("before connect, configuration.host:"+configuration.getHost());
				mImjConnection.connectToServer();
				mImjConnection.authenticateWithGroup(configuration.getUserId(), 
						configuration.getSessionId(), configuration.getResource(), 
						configuration.getGroupId(), mNeedHisMsg ? 1 : 0);
                mImjConnection.joinRoom(configuration.getUserId());
				onConnectSuccess();
				
				ConnectionStats.host = configuration.getHost();
				ConnectionStats.port = configuration.getPort();
                
			} catch (Exception e) {
				log.error(e);
				// A login error is not retried here: the message goes to the manager and the
				// connection is dropped. Every other exception takes the onDisconnected(true)
				// path, which restarts the manager.
				if(e instanceof ErrorCodeException) { // login error
					mImjManager.onError(e.getMessage());
					mImjConnection.disconnect();
					mSendTaskDispather.isPaused();
				} else {
					onDisconnected(true);
				}
			} finally {
				// Cleared on every outcome so that later login calls are not blocked. The connect
				// time is measured from the task start, including failed attempts.
				mLogining = false;
				
				ConnectionStats.connectTime = (System.currentTimeMillis() - start);
				
			}
		}
	}
	
	public IMBaseSessionService getIMHandler() {
		return this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder is created once and reused for every bind.
		if(mBindler==null){
			mBindler=new LocalBinder();
		}
		
		// Even when stopping itself, the service still returns the binder so the bind call gets a
		// result.
		if(mServiceError) {
			stopSelf();
			return mBindler;
		}
		if(!UserManager.getInstance().isLoggedIn()) { // 自己未登录,直接结束
			log.warn("#onStartComxmand(), offline, stopself");
			stopSelf();
			return mBindler;
		}
		mImjManager.clearErrorState();
		login();
        return mBindler;
	}

	public boolean isAuthenticated() {
		return mImjConnection.isAuthenticated();
	}
    
    public String getIMCurrentHost() {
        return mImjConnection.getConfig().getHost();
    }
    
    public int getIMCurrentPort() {
        return mImjConnection.getConfig().getPort();
    }
}
