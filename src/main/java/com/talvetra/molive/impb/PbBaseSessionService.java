/*
 * Runs an Android bound service that owns one IM connection, a packet dispatcher and a connection
 * manager, and drives the login attempt. Subclasses build these objects through initConnection and
 * restart them through retryAuth. login submits a ConnectTask to the IM executor. If connect
 * succeeds, onConnectSuccess resumes the dispatcher and suspends the manager. Any other failure
 * reaches onDisconnected(true), which resets the connection and resumes the manager so it can
 * retry. onDestroy stops these objects and clears the process-wide ConnectionStats flags that
 * other code reads.
 */
package com.talvetra.molive.impb;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;
import com.talvetra.honeyapp.foundation.imjson.client.auth.AuthVersion;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ErrorCodeException;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.im.core.ConnectionConfig;
import com.talvetra.im.core.ImConnection;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.impb.packet.PacketDispatcher;

public abstract class PbBaseSessionService extends Service
{
    // -------------------- 常量 -------------------

    /** 自定义APP广播 - 强制IM服务器重新启动 */
    public static final String ACTION_LIVE_RESTARTSERVICE = DeviceInfoUtil.getAppPackageName() + ".action.live.restartxmpp";
    /**
     * Preference keys that saveNewAddress writes the host and port under.
     */
    public static final String PUBLIC_PREFERENCE_KEY_HOST = "im_host";
    public static final String PUBLIC_PREFERENCE_KEY_PORT = "im_port";


    /** IM连接 */
    public ImConnection mImjConnection;

    /** 消息发送线程 */
    public PacketDispatcher mSendTaskDispather = null;

    /** IM连接管理 */
    private ConnectionManager mImjManager = null;

    /** 服务异常 */
    private boolean mServiceError = false;

    /** 广播:重连 */
    private BroadcastReceiver reStartReceiver = null;

    /**
     * Volatile because login sets it on the calling thread and ConnectTask clears it on the
     * executor thread. While it is true, login submits no second task.
     */
    private volatile boolean mLogining = false;

    private boolean mNeedHisMsg = true;

    private TaggedLogger log = new TaggedLogger(getClass().getSimpleName());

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
        // Each member is null-checked because the service can be destroyed before they were ever
        // created.
        if (mSendTaskDispather != null) {
            mSendTaskDispather.stop();
        }

        if (mImjManager != null) {
            mImjManager.release();
        }

        if (mImjConnection != null) {
            // The manager stops listening to this connection before the reset.
            mImjConnection.removeConnectionListener(mImjManager);
            mImjConnection.reset();
        }

        // 静态变量标记，清除
        ConnectionStats.connected = false;
        ConnectionStats.authenticated = false;
        ConnectionStats.statusMessage = "IM Service closed";
        ConnectionStats.serviceAlive = false;
        AuthVersion.resetSavedVersion();

        // The catch swallows the exception Android throws when the receiver was never registered.
        try {
            unregisterReceiver(reStartReceiver);
        } catch (Exception e) {
        }
    }

    public void close() {
        stopSelf();
    }

    /**
     * Expects the dispatcher, manager and connection all to be non-null. It drops handlers, stops
     * the synchronizer and clears packet-security keys, so a later connect starts with no leftover
     * state.
     */
    private void clearStatus() {
        mSendTaskDispather.stop();
        mImjManager.release();
        mImjConnection.clearHandlers();
        if (mImjConnection.getSynchronizer() != null) {
            mImjConnection.getSynchronizer().stop();
        }
        if (mImjConnection.getPacketSecurity() != null) {
            mImjConnection.getPacketSecurity().clearKeys();
        }
    }

    private class ConnectTask implements Runnable {
        @Override
        public void run() {
            // The start time feeds connectDuration in the finally block, so the duration is
            // recorded on success and on failure.
            long st = System.currentTimeMillis();
            try {
                ConnectionConfig configuration = mImjConnection.getConfig();
                log.debug("before connect, configuration.host:" + configuration.getHost());
                mImjConnection.connect();
                // Host and port are recorded only when connect and the success hook both finish
                // without throwing.
                onConnectSuccess();
                ConnectionStats.host = configuration.getHost();
                ConnectionStats.port = configuration.getPort();
            } catch (Exception e) {
                log.error(e);

                // An ErrorCodeException is treated as an authentication failure: the manager is
                // told, the connection is reset and the dispatcher stopped, with no retry. Every
                // other exception goes through onDisconnected(true), which resumes the manager.
                if (e instanceof ErrorCodeException) {
                    mImjManager.onAuthFailed(e.getMessage());
                    mImjConnection.reset();
                    mSendTaskDispather.stop();
                } else {
                    onDisconnected(true);
                }
            } finally {
                // Cleared in finally so a later login can schedule a new attempt whatever
                // happened.
                mLogining = false;
                ConnectionStats.connectDuration = System.currentTimeMillis() - st;
            }
        }
    }

    // 登录
    void login() {
        // The checks run in this order: app user logged in, then network available, then
        // connection not yet logged in and no attempt running. Any failed check returns without a
        // result.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        // 如果无网络，则返回
        if (!DeviceInfoUtil.isNetworkAvailable()) {
            return;
        }

        if (!mImjConnection.isLoggedIn() && !mLogining) {
            // Set before submitting, so repeated calls while the task waits in the queue do not
            // queue another.
            mLogining = true;

            ThreadManager.getExecutor(ThreadManager.ExecutorType.IM).execute(new ConnectTask());
        }
    }

    private void onConnectSuccess() {

        // Packets held while paused can flow again. Suspending the manager stops its reconnect
        // handling while the link is up.
        mSendTaskDispather.resume();
        mImjManager.suspend();

        ConnectionStats.connected = true;
        ConnectionStats.authenticated = true;

        mNeedHisMsg = false;
    }

    public void retryConnection() {
        //retry login
        retryAuth();
    }

    /**
     * Only retry true hands control back to the manager. With false, the connection stays reset
     * until something calls login again.
     */
    public void onDisconnected(boolean retry) {
        ConnectionStats.connected = false;
        mSendTaskDispather.pause();
        mImjConnection.reset();

        if (retry) {
            mImjManager.resume();
        }
    }

    public PacketDispatcher getDispather() {
        return mSendTaskDispather;
    }


    public void onConnectWarn() {
        mSendTaskDispather.stop();
    }


    /**
     * Changes only the live config object. Nothing reconnects here; the values are used at the
     * next connect.
     */
    public void changeHost(String host, int port) {
        ConnectionConfig configuration = mImjConnection.getConfig();
        configuration.setHost(host);
        configuration.setPort(port);
    }

    /**
     * Persists the address only. The current config is left unchanged.
     */
    public void saveNewAddress(String host, int port) {
        FeaturePreferences.putString(PUBLIC_PREFERENCE_KEY_HOST, host);
        FeaturePreferences.putInt(PUBLIC_PREFERENCE_KEY_PORT, port);
    }


    public void setReconHost(boolean isReconHost) {
        if (mImjConnection == null || mImjConnection.getConfig() == null) {
            return;
        }
        mImjConnection.getConfig().setReconHost(isReconHost);
    }

    public boolean isReConHost() {
        if (mImjConnection == null || mImjConnection.getConfig() == null)
            return false;
        return mImjConnection.getConfig().isReconHost();
    }

    public PbBaseSessionService getIMHandler() {
        return this;
    }

    private SessionBinder mBindler;
    /**
     * Lets in-process clients reach this service instance through the binder from onBind.
     */
    public class SessionBinder extends Binder {

        public PbBaseSessionService getService()
        {
            return PbBaseSessionService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Created once and returned on every path, including the early-exit ones.
        if(mBindler == null){
            mBindler = new SessionBinder();
        }

        // 如果收到onBind的时候,已经处于退出状态了，那么就直接返回
        if (mServiceError) {
            // A service marked as failed stops itself but still hands back the binder.
            stopSelf();
            return mBindler;
        }

        //没有登录不要连接
        if (!UserManager.getInstance().isLoggedIn()) {
            log.warn("#onStartComxmand(), offline, stopself");
            stopSelf();
            return mBindler;
        }

        // The manager is told about the network restart before login tries to connect.
        mImjManager.onNetworkRestart();

        login();

        return mBindler;
    }

    public boolean isAuthenticated() {
        return mImjConnection.isLoggedIn();
    }

    public String getIMCurrentHost() {
        return mImjConnection.getConfig().getHost();
    }

    public int getIMCurrentPort() {

        return mImjConnection.getConfig().getPort();
    }

    /**
     * Subclasses build and return the connection here.
     */
    protected abstract ImConnection initConnection();

    protected abstract void retryAuth();
}
