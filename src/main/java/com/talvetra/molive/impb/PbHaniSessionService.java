/*
 * Runs a concrete IM service that builds a socket connection from a user session, a backup server
 * list and a client flag. It saves these three values as JSON in FeaturePreferences, so retryAuth
 * can rebuild the connection once it is gone. Setup starts from onBind or from a remote
 * startSession: initConnection runs, then the dispatcher is initialised, a server-list manager is
 * registered as listener, the dispatcher starts paused, and login schedules HaniConnectTask. On
 * success it sends a sync packet and inserts a status-1 record into the content provider. A
 * disconnect inserts a status-2 record. Its own dispatcher, manager and login-flag fields hide the
 * base fields of the same names, and its overrides use its own.
 */
package com.talvetra.molive.impb;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.effect.AppConfigManager;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;
import com.talvetra.honeyapp.foundation.imjson.client.auth.AuthVersion;
import com.talvetra.honeyapp.foundation.util.DeviceId;
import com.talvetra.honeyapp.preferences.FeaturePreferences;
import com.talvetra.im.core.ConnectionConfig;
import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.error.ServerErrorException;
import com.talvetra.im.core.log.DefaultLoggerFactory;
import com.talvetra.im.core.sync.SyncParameterManager;
import com.talvetra.molive.account.BackupIms;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.account.UserSession;
import com.talvetra.molive.im.packethandler.cmsg.HASocketStatusMessage;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.handler.GroupPacketHandler;
import com.talvetra.molive.impb.handler.KickReconnHandler;
import com.talvetra.molive.impb.packet.PacketDispatcher;
import com.talvetra.molive.impb.packet.SyncMsgPacket;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PbHaniSessionService extends PbBaseSessionService {


    /**
     * Same preference keys as the base class, redeclared here.
     */
    public static final String PUBLIC_PREFERENCE_KEY_HOST = "im_host";
    public static final String PUBLIC_PREFERENCE_KEY_PORT = "im_port";
    public static final String AUTHORITY = "com_talvetra_honeyapp_db_provider_ImMsgContentProvider_rls";
    /**
     * onConnectSuccess and onDisconnected insert connection-status rows under this /im URI.
     */
    public static final Uri CONTENT_URI_IM = Uri.parse("content://" + AUTHORITY + "/im");
    /**
     * 自定义APP广播 - 强制IM服务器重新启动
     */
    public static final String ACTION_LIVE_RESTARTSERVICE = DeviceInfoUtil.getAppPackageName() + ".action.honeyapp.im.restartxmpp";
    /**
     * Preference keys for the saved backup list, user session JSON and client flag that retryAuth
     * reads back.
     */
    private static final String IMBACKUPS_KEY = "IMMMM_KEY";
    private static final String SESSION_KEY = "SSSSS_KEY";
    private static final String SFLAG_KEY = "FFFFFF_KEY";

    /**
     * Both handlers are replaced each time initConnection builds a connection, and are closed in
     * onDestroy and loginIm.
     */
    GroupPacketHandler commonMsgHandler;
    KickReconnHandler connectStateHandler;
    /**
     * Set true by onConnectSuccess. It is cleared only by onDisconnected(false) and onDestroy.
     */
    boolean isConnected;

    private String userClientFlag;

    /**
     * 消息发送线程
     */
    public PacketDispatcher mSendTaskDispather = null;

    /**
     * IM连接管理
     */
    private ConnectionManager mImjManager = null;

    /**
     * 广播:重连
     */
    private BroadcastReceiver reStartReceiver = null;

    private volatile boolean mLogining = false;
    /**
     * Created once with the instance, so every bind returns the same remote stub.
     */
    private final IBinder mHonyBindler = new RemoteSessionStub(this);

    private boolean mNeedHisMsg = true;

    private TaggedLogger log = new TaggedLogger(this);

    // 备用IM服务器列表
    private BackupIms mIMBackups = null;
    //由外界传过来得用户session
    private UserSession userSession = null;
    // IM是否服务错误: 无法初始化ims
    private boolean mServiceError = false;
    private Intent mIntent = null;

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("oncreate");
        // Marks the service alive in the shared stats. onDestroy sets it back to false.
        ConnectionStats.serviceAlive = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);
        log.debug("onunbind result = " + result);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.debug("onDestroy");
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
        try {
            // Handlers are closed after the connection is reset. An IOException is only printed,
            // so the remaining teardown still runs.
            if (connectStateHandler != null) {
                connectStateHandler.close();
            }
            if (commonMsgHandler != null) {
                commonMsgHandler.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 静态变量标记，清除
        ConnectionStats.connected = false;
        ConnectionStats.authenticated = false;
        ConnectionStats.statusMessage = "IM Service closed";
        ConnectionStats.serviceAlive = false;
        AuthVersion.resetSavedVersion();
        isConnected = false;

        try {
            unregisterReceiver(reStartReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean stopService(Intent service) {
        log.debug("stopserver");
        return super.stopService(service);
    }

    @Override
    public void close() {
        stopSelf();
    }

    @Override
    protected ImConnection initConnection() {
        // Gson returns null for the empty default string, so on first use the backup list comes
        // from AppConfigManager instead.
        mIMBackups = new Gson().fromJson(FeaturePreferences.getString(IMBACKUPS_KEY, ""), BackupIms.class);
        if (mIMBackups == null) {
            mIMBackups = AppConfigManager.getInstance().getImBackups();
        }

        //如果@userSession@为空则不连接接口
        if (UserManager.getInstance().getSession() == null) {

            // A null return makes onBind set mServiceError, and later binds then stop the service.
            return null;
        }
        // Copies the current account fields into a new UserSession, which initConnection then
        // stores and persists.
        UserSession userSession = new UserSession();
        userSession.setChannelFlag(UserManager.getInstance().getSession().getChannelFlag());
        userSession.setNick(UserManager.getInstance().getNick());
        userSession.setUserId(UserManager.getInstance().getUserId());
        userSession.setSessionId(UserManager.getInstance().getSessionId());
        UserManager.getInstance().getSession().getIms();
        return initConnection(userSession, mIMBackups, UserManager.getInstance().getSession().getChannelFlag());
    }

    protected ImConnection initConnection(UserSession userSession, BackupIms imsSession, String flag) {

        // Installs the SDK logger factory before the first connection object is created.
        ImConnection.setLoggerFactory(new DefaultLoggerFactory());
        // SDK 配置
        ConnectionConfig configuration = new ConnectionConfig();

        // 连接配置
        configuration.setResource("android");
        configuration.setKeepAliveInterval(10);
        configuration.setPipoTimeout(30);

        configuration.setClientVersion(DeviceInfoUtil.getAppBuildNumber());

        configuration.setGuest(false);
        configuration.setRoleType(3);

        configuration.setDeviceInfo(DeviceId.getDeviceId());

        // These fields are what retryAuth falls back to when it has to rebuild.
        this.userSession = userSession;
        this.mIMBackups = imsSession;
        userClientFlag = flag;

        // All three values are saved before the connection exists, so a later retryAuth can
        // rebuild even after this instance restarts.
        FeaturePreferences.putString(IMBACKUPS_KEY, new Gson().toJson(imsSession, BackupIms.class));
        FeaturePreferences.putString(SESSION_KEY, new Gson().toJson(userSession, UserSession.class));
        FeaturePreferences.putString(SFLAG_KEY, userClientFlag);
        configuration.setUid(userSession.getUserId());
        configuration.setSessionId(userSession.getSessionId());
        // Always connects to the first server in the list, so the list needs at least one entry;
        // get(0) throws on an empty one. The full list goes to the connection manager.
        configuration.setHost(imsSession.getIms().get(0).getHost());
        configuration.setPort(imsSession.getIms().get(0).getPort());
        configuration.setKeyFieldVersion(userClientFlag);

        // 创建IM对象
        mImjConnection = new SocketConnection(configuration);
        mImjConnection.setSyncPropertiesFactory(new SyncParameterManager());

        connectStateHandler = new KickReconnHandler(mImjConnection);
        commonMsgHandler = new GroupPacketHandler(mImjConnection);

        // Handlers are attached to each new connection. clearHandlers() in clearStatus leaves
        // these action handlers in place.
        mImjConnection.addActionHandler(ProtocolType.getProtocolType((char) 7), connectStateHandler);
        mImjConnection.addActionHandler(ProtocolType.getProtocolType((char) 8), connectStateHandler);
        mImjConnection.addActionHandler(ProtocolType.getProtocolType((char) 5), commonMsgHandler);


        // The dispatcher is bound to the new connection here, and onBind and loginIm bind it again
        // after this returns.
        mSendTaskDispather = PacketDispatcher.getInstance();
        mSendTaskDispather.init(mImjConnection);

        return mImjConnection;
    }

    @Override
    public PbHaniSessionService getIMHandler() {
        return PbHaniSessionService.this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.debug("obind");
        log.debug("PbCommonMessageSessionService: onbind");
        // 如果收到onBind的时候,已经处于退出状态了，那么就直接返回
        mIntent = intent;
        if (mServiceError) {
            stopSelf();
            return mHonyBindler;
        }
        //没有登录不要连接
        if (!UserManager.getInstance().isLoggedIn()) {
            log.warn("#onStartComxmand(), offline, stopself");
            stopSelf();
            return mHonyBindler;
        }

        // 初始化
        ImConnection imConnection = initConnection();
        if (imConnection == null) {
            mServiceError = true;

            return mHonyBindler;
        }

        mSendTaskDispather = PacketDispatcher.getInstance();
        mSendTaskDispather.init(mImjConnection);

        // The manager gets the full backup list, or null when none is known, to choose servers on
        // reconnect.
        mImjManager = new ServerListSessionManager(getIMHandler(), mIMBackups == null ? null : mIMBackups.getIms());

        mImjConnection.addConnectionListener(mImjManager);
        // Starts paused so queued packets wait until onConnectSuccess resumes it.
        mSendTaskDispather.startPaused();

        // A restart broadcast leads to a full teardown and reconnect through retryAuth.
        reStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                retryAuth();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_LIVE_RESTARTSERVICE);
        // Priority only affects ordering among receivers of an ordered broadcast.
        filter.setPriority(500);
        try {
            // A failed registration is ignored; the login below still runs.
            registerReceiver(reStartReceiver, filter);
        } catch (Exception e) {

        }
        login();

        return mHonyBindler;
    }

    @Override
    public void onRebind(Intent intent) {
        log.debug("onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean isAuthenticated() {
        return mImjConnection.isLoggedIn();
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
    protected void retryAuth() {
        // Tears down the current state first, so the old manager stops listening before a new one
        // is attached.
        clearStatus();
        mSendTaskDispather = PacketDispatcher.getInstance();
        // With no connection, everything is rebuilt from the saved JSON. If either saved object is
        // missing it returns without connecting.
        if (mImjConnection == null) {
            try {
                mIMBackups = new Gson().fromJson(FeaturePreferences.getString(IMBACKUPS_KEY, ""), BackupIms.class);

                userSession = new Gson().fromJson(FeaturePreferences.getString(SESSION_KEY, ""), UserSession.class);
                userClientFlag = FeaturePreferences.getString(SFLAG_KEY, "");
                if (mIMBackups == null || userSession == null) {
                    return;
                }
                initConnection(userSession, mIMBackups, userClientFlag);
                mImjManager = new ServerListConnectionManager(getIMHandler(), mIMBackups != null ? mIMBackups.getIms() : null);
                mImjConnection.addConnectionListener(mImjManager);
                mSendTaskDispather.startPaused();
                // Forced false so login can schedule a new attempt even if an earlier one left the
                // flag set.
                mLogining = false;
                login();
            } catch (Exception e) {
            }

        } else {
            // The existing connection is reused and only the dispatcher binding and manager are
            // renewed.
            mSendTaskDispather.init(mImjConnection);
            mImjManager = new ServerListConnectionManager(getIMHandler(), mIMBackups == null ? null : mIMBackups.getIms());
            mImjConnection.addConnectionListener(mImjManager);
            mSendTaskDispather.startPaused();
            mLogining = false;
            login();
        }

    }

    protected void loginIm(UserSession userSession, BackupIms imsSession, String flag) {

        // Stops as soon as an earlier bind found no session.
        if (mServiceError) {
            stopSelf();
            return;
        }


        if (mImjConnection != null) {
            // An existing connection is cleared, reset and its handlers closed before
            // initConnection replaces it and its handlers.
            clearStatus();
            mImjConnection.reset();
            try {
                if (connectStateHandler != null) {
                    connectStateHandler.close();
                }
                if (commonMsgHandler != null) {
                    commonMsgHandler.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 初始化
        ImConnection imConnection = initConnection(userSession, imsSession, flag);
        if (imConnection == null) {
            mServiceError = true;

            return;
        }

        mSendTaskDispather = PacketDispatcher.getInstance();
        mSendTaskDispather.init(mImjConnection);

        // A new manager is attached to the new connection, following the same order as onBind.
        mImjManager = new ServerListConnectionManager(getIMHandler(), mIMBackups == null ? null : mIMBackups.getIms());

        mImjConnection.addConnectionListener(mImjManager);
        mSendTaskDispather.startPaused();

        IntentFilter filter = new IntentFilter(ACTION_LIVE_RESTARTSERVICE);
        filter.setPriority(500);
        // Registers the receiver field that onBind assigned.
        registerReceiver(reStartReceiver, filter);
        login();


    }

    private void clearStatus() {
        // Unlike the base version, each member is null-checked, so this works before the first
        // connection exists.
        if (mSendTaskDispather != null) {
            mSendTaskDispather.stop();
        }
        if (mImjManager != null) {
            mImjManager.release();
        }
        if (mImjConnection == null) {
            return;
        }
        // The manager is detached before retryAuth or loginIm attaches a new one, so the
        // connection notifies only the current manager.
        mImjConnection.removeConnectionListener(mImjManager);
        mImjConnection.clearHandlers();
        if (mImjConnection.getSynchronizer() != null) {
            mImjConnection.getSynchronizer().stop();
        }
        if (mImjConnection.getPacketSecurity() != null) {
            mImjConnection.getPacketSecurity().clearKeys();
        }
    }

    @Override
    void login() {
        log.debug("impb login");

        // Unlike the base login, there is no user or network check. The only guards are the
        // connection's login state and the in-flight flag.
        if (!mImjConnection.isLoggedIn()) {
            log.debug("impb login1");
            if (!mLogining) {
                log.debug("impb login2");
                mLogining = true;
                log.debug("impb login3");
                ThreadManager.getExecutor(ThreadManager.ExecutorType.IM).execute(new HaniConnectTask());
            }
        }
    }

    private class HaniConnectTask implements Runnable {
        @Override
        public void run() {
            long st = System.currentTimeMillis();
            try {
                ConnectionConfig configuration = mImjConnection.getConfig();
                mImjConnection.connect();
                onConnectSuccess();
                ConnectionStats.host = configuration.getHost();
                ConnectionStats.port = configuration.getPort();
            } catch (Exception e) {
                log.error(e);

                // A ServerErrorException takes the authentication-failure path with no retry.
                // Other exceptions, including any thrown by onConnectSuccess, go to
                // onDisconnected(true).
                if (e instanceof ServerErrorException) {
                    mImjManager.onAuthFailed(e.getMessage());
                    mImjConnection.reset();
                    mSendTaskDispather.stop();
                } else {
                    onDisconnected(true);
                }
            } finally {
                mLogining = false;
                ConnectionStats.connectDuration = System.currentTimeMillis() - st;
            }
        }
    }

    /**
     * Declared to throw, so a failed sendPacket lands in HaniConnectTask's catch. There it counts
     * as a non-server error and triggers a retry.
     */
    private void onConnectSuccess() throws Exception {
        log.info("impb onConnectSuccess" + mImjConnection.isConnected());

        mSendTaskDispather.resume();
        mImjManager.suspend();

        ConnectionStats.connected = true;
        ConnectionStats.authenticated = true;


        mNeedHisMsg = false;
        isConnected = true;
        //发送连接成功状态
        HASocketStatusMessage aSocketStatusMessage = new HASocketStatusMessage(1);
        String body = new Gson().toJson(aSocketStatusMessage, HASocketStatusMessage.class);
        log.info("onConnectSuccess and send sync connect state" + mImjConnection.isConnected());

        //首先发一个同步请求
        SyncMsgPacket ackPacket = new SyncMsgPacket();
        // The sync request is the first packet sent on the new connection.
        mImjConnection.sendPacket(ackPacket);
        log.info("onConnectSuccess and send sync");
        try {
            ContentValues ackKey = new ContentValues();
            //同步消息
            ackKey.put("type", 3);
            ackKey.put("gson_str", body);
            // A failed insert is ignored and does not undo the successful connect.
            getContentResolver().insert(CONTENT_URI_IM, ackKey);
        } catch (Exception e) {
        }

    }

    /**
     * 这个是给Activity或者外部调用的,Service是相当于帮外面接管了连接的操作.
     */
    @Override
    public void retryConnection() {

        retryAuth();
    }

    /**
     * Reflects isConnected, not the socket. It is true before the first success and after
     * onDisconnected(false) or onDestroy.
     */
    public boolean isDisconnected() {
        return !isConnected;

    }

    /**
     * With retry true the manager resumes and isConnected is left as it was. Only retry false
     * clears isConnected, so isDisconnected() stays false during automatic retries.
     */
    @Override
    public void onDisconnected(boolean retry) {
        ConnectionStats.connected = false;
        mSendTaskDispather.pause();
        mImjConnection.reset();

        //发送连接失败状态
        HASocketStatusMessage aSocketStatusMessage = new HASocketStatusMessage(2);
        String body = new Gson().toJson(aSocketStatusMessage, HASocketStatusMessage.class);
        try {
            ContentValues ackKey = new ContentValues();
            //同步消息
            ackKey.put("type", 3);
            ackKey.put("gson_str", body);
            getContentResolver().insert(CONTENT_URI_IM, ackKey);
        } catch (Exception e) {
        }
        if (retry) {
            mImjManager.resume();
        } else {
            isConnected = false;
        }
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


    /**
     * 提供远程IM接口
     */
    private final class RemoteSessionStub extends IPbHaniSessionService.Stub {

        /**
         * Holds the service weakly so the remote stub does not keep the service alive.
         */
        private final WeakReference<PbHaniSessionService> serviceRef;

        private RemoteSessionStub(PbHaniSessionService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void startSession(UserSession userSession, BackupIms imsSession, String flag) throws RemoteException {
            // A remote startSession replaces any current connection through loginIm.
            serviceRef.get().loginIm(userSession, imsSession, flag);
        }

        @Override
        public void setBackupIms(BackupIms imsSession) throws RemoteException {
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return serviceRef.get().isAuthenticated();
        }

        @Override
        public int getIMCurrentPort() throws RemoteException {
            return serviceRef.get().getIMCurrentPort();
        }

        @Override
        public String getIMCurrentHost() throws RemoteException {
            return serviceRef.get().getIMCurrentHost();
        }

        @Override
        public boolean isAuthenticated() throws RemoteException {
            return serviceRef.get().isDisconnected();
        }

        @Override
        public void close() throws RemoteException {
            serviceRef.get().retryConnection();
        }

        @Override
        public void retryConnection() throws RemoteException {
            serviceRef.get().onDisconnected(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("startCommand");

        // Without the extra, the service returns START_NOT_STICKY and does not call super. With
        // it, the base class's default return value is used.
        if (intent == null || !intent.hasExtra("HANIGONE")) {
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
