package com.talvetra.molive.impb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.event.model.RoomConnectionEvent;
import com.talvetra.honeyapp.foundation.event.bus.EventPoster;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;
import com.talvetra.honeyapp.foundation.imjson.client.auth.AuthVersion;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.ConnectionConfig;
import com.talvetra.im.core.error.ServerErrorException;
import com.talvetra.im.core.log.DefaultLoggerFactory;
import com.talvetra.im.core.sync.SyncParameterManager;
import com.talvetra.molive.account.BackupIms;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.handler.KickReconnHandler;
import com.talvetra.molive.impb.handler.PbRoomMessageHandler;
import com.talvetra.molive.impb.packet.PacketDispatcher;

import java.io.IOException;

public class PbRoomSessionService extends PbBaseSessionService {
    public static final String KEY_IM_ROOM_ROOM_ID = "KEY_IM_ROOM_ROOM_ID";
    public static final String KEY_IM_ROOM_SERVER_ADDR = "KEY_IM_ROOM_SERVER_ADDR";
    public static final String KEY_IM_ROOM_SERVER_PORT = "KEY_IM_ROOM_SERVER_PORT";
    public static final String KEY_IM_ROOM_IM_BACKUPS = "KEY_IM_ROOM_IM_BACKUPS";
    public PacketDispatcher mSendTaskDispather = null;
    private ConnectionManager mImjManager = null;
    KickReconnHandler connectStateHandler;
    PbRoomMessageHandler groupMsgHandler;
    private boolean mServiceError = false;
    //重新启动im的消息广播接收器
    private BroadcastReceiver reStartReceiver = null;
    public static final String ACTION_LIVE_RESTARTSERVICE = DeviceInfoUtil.getPackageName() + ".action.room.im.restartxmpp";
    public static final String PUBLIC_PREFERENCE_KEY_HOST = "im_host";
    public static final String PUBLIC_PREFERENCE_KEY_PORT = "im_port";
    private volatile boolean mLogining = false;
    private boolean mNeedHisMsg = true;
    private TaggedLogger log = new TaggedLogger(getClass().getSimpleName());
    private BackupIms mIMBackups = null;
    private Intent mIntent = null;
    @Override
    public void onCreate() {
        super.onCreate();
        if (!UserManager.getInstance().isOnline()) {
            stopSelf();
        } else {
            ConnectionStats.serviceRunning = true;
        }
    }


    private PbRoomSessionService.LocalBinder mBindler;

    @Override
    public IBinder onBind(Intent intent) {
        log.debug("PbRoomSessionService: onbind");
        mIntent = intent;
        if (mBindler == null) {
            mBindler = new PbRoomSessionService.LocalBinder();
        }
        if (mServiceError) {
            this.stopSelf();
            return (IBinder) mBindler;
        }
        if (!UserManager.getInstance().isOnline()) {
            log.warn("#onStartComxmand(), offline, stopself");
            this.stopSelf();
            return (IBinder) mBindler;
        }

        ImConnection connection = initConnection();
        if (connection == null) {
            mServiceError = true;
            return (IBinder) mBindler;
        }

        mSendTaskDispather = PacketDispatcher.getInstance();
        mSendTaskDispather.init(connection);
        mImjManager = new ServerListSessionManager(getIMHandler(), mIMBackups == null ? null : mIMBackups.getIms());
        connection.addConnectionListener(mImjManager);
        mSendTaskDispather.startPaused();


        reStartReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                retryAuth();
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_LIVE_RESTARTSERVICE);
        filter.setPriority(500);

        try {
            registerReceiver(reStartReceiver, filter);
        } catch (Exception e) {
        }

        login();

        return (IBinder) mBindler;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mSendTaskDispather != null) {
            mSendTaskDispather.stop();
        }

        if (mImjManager != null) {
            mImjManager.release();
        }

        if (mImjConnection != null) {
            mImjConnection.removeConnectionListener(mImjManager);
            mImjConnection.reset();
        }
        if (groupMsgHandler != null) {

        }
        try {
            if (connectStateHandler != null) {
                connectStateHandler.close();
            }
            if (groupMsgHandler != null)
                groupMsgHandler.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ConnectionStats.connected = false;
        ConnectionStats.authenticated = false;
        ConnectionStats.statusMessage = "IM Service closed";
        ConnectionStats.serviceRunning = false;
        AuthVersion.resetSavedVersion();

        try {
            unregisterReceiver(reStartReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void close() {
        stopSelf();
    }

    public class LocalBinder extends Binder {

        public PbRoomSessionService getService() {
            return PbRoomSessionService.this;
        }

    }

    @Override
    protected void retryAuth() {
        clearStatus();

        mSendTaskDispather = PacketDispatcher.getInstance();
        mSendTaskDispather.init(mImjConnection);
        mImjManager = new ServerListSessionManager(getIMHandler(), mIMBackups == null ? null : mIMBackups.getIms());
        mImjConnection.addConnectionListener(mImjManager);
        mSendTaskDispather.startPaused();

        mLogining = false;

        login();

    }

    private void clearStatus() {
        mSendTaskDispather.stop();
        mImjManager.release();
        mImjConnection.removeConnectionListener(mImjManager);

        mImjConnection.clearHandlers();

        if (mImjConnection.getSynchronizer() != null) {
            mImjConnection.getSynchronizer().clear();
        }

        if (mImjConnection.getPacketSecurity() != null) {
            mImjConnection.getPacketSecurity().reset();
        }
    }

    @Override
    void login() {
        log.debug("login");
        if (!UserManager.getInstance().isOnline()) {
            return;
        }

        if (mImjConnection.isLoggedIn() || mLogining) {
            return;
        }
        mLogining = true;
        ThreadManager.getExecutor(ThreadManager.ExecutorType.IM).execute(new ConnectTask());
    }

    private void onConnectSuccess() {
        log.info("onConnectSuccess");
        mSendTaskDispather.resume();
        mImjManager.suspend();
        ConnectionStats.connected = true;
        ConnectionStats.authenticated = true;
        mNeedHisMsg = false;
        EventPoster.post(new RoomConnectionEvent(RoomConnectionEvent.TYPE_CONNECTED));
    }

    @Override
    public void retryConnection() {
        retryAuth();
    }

    @Override
    public void onDisconnected(boolean needResume) {
        ConnectionStats.connected = false;
        mSendTaskDispather.pause();
        mImjConnection.reset();
        EventPoster.post(new RoomConnectionEvent(RoomConnectionEvent.TYPE_DISCONNECTED));

        if (needResume) {
            mImjManager.resume();
        }
    }

    @Override
    public boolean isAuthenticated() {
        return mImjConnection.isLoggedIn();
    }

    @Override
    public PacketDispatcher getDispather() {
        return mSendTaskDispather;
    }

    @Override
    public void onConnectWarn() {
        mSendTaskDispather.stop();
    }

    @Override
    public void saveNewAddress(String host, int port) {
        FeaturePreferences.putString(PUBLIC_PREFERENCE_KEY_HOST, host);
        FeaturePreferences.putInt(PUBLIC_PREFERENCE_KEY_PORT, port);
    }

    @Override
    public String getIMCurrentHost() {
        return mImjConnection.getConfig().getHost();
    }

    @Override
    public int getIMCurrentPort() {
        return mImjConnection.getConfig().getPort();
    }

    @Override
    public PbRoomSessionService getIMHandler() {
        return this;
    }

    @Override
    protected ImConnection initConnection() {
        ImConnection.setLoggerFactory(new DefaultLoggerFactory());

        ConnectionConfig configuration = new ConnectionConfig();
        configuration.setResource("android");
        configuration.setKeepAliveInterval(60);
        configuration.setPipoTimeout(20);

        configuration.setClientVersion(DeviceInfoUtil.getAppBuildNumber());
        configuration.setGuest(UserManager.getInstance().isGuest());

        configuration.setRoleType(AppManager.getInstance().isTalvetraMode() ? 1 : 2);
        configuration.setDeviceInfo(DeviceId.getDeviceId());

        if (UserManager.getInstance().isOnline()) {
            Bundle bundle = mIntent.getExtras();
            mIMBackups = bundle.getParcelable(KEY_IM_ROOM_IM_BACKUPS);
            configuration.setUid(UserManager.getInstance().getUid());
            configuration.setSessionId(UserManager.getInstance().getSessionId());
            configuration.setRoomId(bundle.getString(KEY_IM_ROOM_ROOM_ID, ""));
            configuration.setHost(bundle.getString(KEY_IM_ROOM_SERVER_ADDR,""));
            configuration.setPort(bundle.getInt(KEY_IM_ROOM_SERVER_PORT,-1));
            configuration.setKeyFieldVersion(UserManager.getInstance().getKeyFieldVersion());
        }

        mImjConnection = new SocketConnection(configuration);
        mImjConnection.setSyncParameterManager(new SyncParameterManager());

        connectStateHandler = new KickReconnHandler(mImjConnection);
        groupMsgHandler = new PbRoomMessageHandler(mImjConnection);

        mImjConnection.addActionHandler(ProtocolType.getProtocolType('\u0007'), connectStateHandler);
        mImjConnection.addActionHandler(ProtocolType.getProtocolType('\b'), connectStateHandler);
        mImjConnection.addActionHandler(ProtocolType.getProtocolType('\u0005'), groupMsgHandler);

        mSendTaskDispather = PacketDispatcher.getInstance();
        mSendTaskDispather.init(mImjConnection);
        return mImjConnection;
    }

    private class ConnectTask implements Runnable {

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                ConnectionConfig configuration = mImjConnection.getConfig();
                mImjConnection.connect();
                onConnectSuccess();
                ConnectionStats.host = configuration.getHost();
                ConnectionStats.port = configuration.getPort();
            } catch (Exception ex) {
                log.error(ex);
                if (ex instanceof ServerErrorException) {
                    mImjManager.onAuthFailed(ex.getMessage());

                    mImjConnection.reset();
                    mSendTaskDispather.stop();
                } else {
                    onDisconnected(true);
                }

            } finally {
                mLogining = false;
                ConnectionStats.connectCostTime = System.currentTimeMillis() - start;
            }
        }
    }
}
