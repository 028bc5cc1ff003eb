/*
 * Drives IM login retries and reports connection health. A main-looper Handler runs three
 * messages: a relogin warning, a network recheck and the login call. scheduleLogin paces attempts
 * through RetryLevel budgets while rotating server addresses, and a connectivity receiver feeds
 * network loss and return into the same flags. The connected, loginPending, reconnecting,
 * networkAvailable and authFailed flags are shared by these paths and mirrored into the static
 * ConnectionStats. reset and suspend clear pending retries, and release is the only place the
 * receiver is unregistered.
 */
package com.talvetra.molive.impb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.event.connection.ConnectStateNotifier;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;
import com.talvetra.honeyapp.foundation.imjson.client.ServerAddress;
import com.talvetra.im.core.ConnectionListener;
import com.talvetra.im.core.PacketHandler;
import com.talvetra.molive.account.UserSessionIMServer;
import com.talvetra.molive.impb.packet.Packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Owns reconnect scheduling for the IM session and turns connection, network and auth events into
 * ConnectStateNotifier posts.
 */
public class ConnectionManager implements ConnectionListener, PacketHandler<Packet> {

    protected static final int MSG_RELOGIN_WARN = 147;
    protected static final int MSG_CHECK_NETWORK = 148;
    protected static final int MSG_LOGIN = 149;
    protected static final long TIMEOUT_MILLIS = 90000;
    public static final String REASON_NET_DISCONNECTED = "net_disconnected";
    public static final String REASON_SOCKET_DISCONNECTED = "socket_disconn";
    public static final String REASON_AUTH_FAILED = "authfailed";
    public static final int TYPE_RELOGIN = 1;
    public static final int TYPE_NET_DISCONNECTED = 2;
    public static final int TYPE_AUTH_FAILED = 3;
    protected PbBaseSessionService sessionService = null;
    private Context context = null;
    private NetworkChangeReceiver networkReceiver = null;
    protected TaggedLogger logger;
    /**
     * Only the first two levels are used. scheduleLogin walks this array by retryLevelIndex, and
     * resetRetryLevels clears the levels from 0 through the current index.
     */
    protected RetryLevel[] retryLevels = {RetryLevel.LEVEL_0, RetryLevel.LEVEL_1};
    protected int retryLevelIndex;
    protected int addressIndex = 0;
    protected int retryCount = 0;
    protected boolean suspended = false;
    protected boolean connected = true;
    protected boolean reconnecting = false;
    protected boolean loginPending = false;
    protected boolean networkAvailable = true;
    boolean authFailed = false;
    protected ArrayList<ServerAddress> addressList = null;
    protected Handler handler = null;
    protected long firstRetryTime;
    protected long retryElapsedTime;

    public ConnectionManager(PbBaseSessionService xmppService) {
        this.logger = new TaggedLogger(getClass().getSimpleName());
        this.addressList = new ArrayList();
        this.logger.info("IMJConnectionManager:pos 1");
        this.sessionService = xmppService;
        this.context = xmppService;
        this.retryLevelIndex = 0;
        // Seeds the flag that resume checks; the network receiver keeps it current afterwards.
        this.networkAvailable = DeviceInfoUtil.isNetworkAvailable();
        this.logger.info("IMJConnectionManager:pos 2");
        this.networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered on the session service's Context and stays registered until
        // release.
        this.context.registerReceiver(this.networkReceiver, filter);
        this.logger.info("IMJConnectionManager:pos 3");
        ConnectionStats.connected = true;
        ConnectionStats.reconnecting = false;
        this.logger.info("IMJConnectionManager:pos 4");
        // The Handler is bound to the main looper, so every warning, network-check and login
        // message runs on the main thread, one at a time.
        this.handler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RELOGIN_WARN: {
                        // Marks a login as outstanding, so a later network recovery re-reports
                        // relogin instead of connected (see resetStateByType).
                        ConnectionManager.this.loginPending = true;
                        ConnectionManager.this.reportState(TYPE_RELOGIN);
                    }
                    break;
                    case MSG_CHECK_NETWORK: {
                        // This message is queued 2000 ms after a network loss. If the network is
                        // still down, reconnecting is set so that the next onNetworkConnected
                        // restores state.
                        if (DeviceInfoUtil.isNetworkAvailable())
                            ConnectionManager.this.onNetworkConnected();
                        else {
                            ConnectionManager.this.reconnecting = true;
                            ConnectionManager.this.reportState(TYPE_NET_DISCONNECTED);
                        }
                    }
                    break;
                    case MSG_LOGIN: {
                        // Queued with the current RetryLevel's wait as its delay by scheduleLogin.
                        ConnectionManager.this.sessionService.login();
                    }
                    break;
                }
            }
        };
    }

    @Override
    public void onClosed(int errorCode, String errorMsg) {
    }

    @Override
    public void onError(String errorMsg, Throwable throwable) {
    }

    @Override
    public void onConnected() {
        resetConnectState();
    }

    private void resetConnectState() {
        // Relogin must be cleared first because it resets loginPending. The network step then sees
        // no pending login and reports connected rather than re-raising the relogin warning.
        resetStateByType(TYPE_RELOGIN);
        resetStateByType(TYPE_NET_DISCONNECTED);
    }

    @Override
    public void onReconnect() {
        // Passes true, whereas the network-loss path passes false to the same call.
        this.sessionService.onDisconnected(true);
    }

    public void release() {
        // Cancels the queued warning and login messages before the receiver is unregistered.
        reset();
        if (this.networkReceiver != null) {
            this.context.unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
    }

    public void suspend() {
        // Clears retries and counters, then withdraws the relogin state. authFailed is cleared so
        // that a later resume can schedule again.
        reset();
        resetStateByType(TYPE_RELOGIN);
        this.suspended = true;
        this.authFailed = false;
    }

    public void resume() {
        this.suspended = false;
        // With no network, or after an auth failure, nothing is scheduled here.
        if ((this.networkAvailable) && (!this.authFailed))
            scheduleLogin(this.retryLevelIndex);
    }

    public void setAddresses(List<ServerAddress> addresses) {
        this.addressList.clear();
        for (int i = 0; i < addresses.size(); i++) {
            try {
                ServerAddress serverAddress = addresses.get(i);
                this.addressList.add(serverAddress);
            } catch (Exception e) {
                this.logger.logException(e);
            }
        }
    }

    public boolean parseAddresses(JSONArray addresses) {
        boolean ret = true;
        this.addressList.clear();
        for (int i = 0; i < addresses.length(); i++) {
            try {
                // Each entry is split on ':' as host and port, so "h:8080" gives host h and port
                // 8080. An entry with no colon or a non-numeric port throws, is logged and
                // skipped.
                String[] ipPort = addresses.getString(i).split(":");
                ServerAddress serverAddress = new ServerAddress(ipPort[0], Integer.parseInt(ipPort[1]));
                this.addressList.add(serverAddress);
            } catch (Exception e) {
                this.logger.logException(e);
            }
        }
        // The first valid entry is persisted and made the current host. If none parsed, the list
        // was already cleared and stays empty, and false is returned.
        if (this.addressList.size() > 0) {
            ServerAddress serverAddress = this.addressList.get(0);
            this.sessionService.saveNewAddress(serverAddress.host, serverAddress.port);
            this.sessionService.changeHost(serverAddress.host, serverAddress.port);
            return ret;
        } else {
            return false;
        }
    }

    public void onAuthFailed(String errorMsg) {
        // Resets first so that no queued login fires after the failure. authFailed then makes
        // resume and the network receiver ignore events until suspend or onNetworkRestart clears
        // it.
        reset();
        authFailed = true;
        reportState(TYPE_AUTH_FAILED);
    }

    protected void scheduleLogin(int levelIndex) {
        this.logger.info("PbRelogin" + levelIndex);
        // The post-increment means the first call of a retry run sees 0: it records the start time
        // and raises the relogin warning at once.
        if (this.retryCount++ == 0) {
            this.firstRetryTime = System.currentTimeMillis();
            this.handler.sendEmptyMessage(MSG_RELOGIN_WARN);
            ConnectionStats.retryElapsedSeconds = 0L;
        } else {
            // Later calls re-raise the warning only if none is queued, and publish the seconds
            // elapsed since the first retry.
            if (!this.handler.hasMessages(MSG_RELOGIN_WARN))
                this.handler.sendEmptyMessage(MSG_RELOGIN_WARN);
            retryElapsedTime = (System.currentTimeMillis() - this.firstRetryTime);
            ConnectionStats.retryElapsedSeconds = (retryElapsedTime / 1000L);
        }
        ConnectionStats.retryCount = retryCount;
        // Addresses rotate on even counts, that is on every second attempt. With three addresses,
        // the 2nd, 4th and 6th attempts take indexes 0, 1 and 2, and the 8th starts over at 0.
        if ((this.addressList != null) && (this.addressList.size() > 0) && (this.retryCount % 2 == 0)) {
            this.logger.info("changeAddress");
            if (this.addressIndex < this.addressList.size()) {
                ServerAddress serverAddress = this.addressList.get(this.addressIndex++);
                if (this.addressIndex > this.addressList.size() - 1) {
                    this.addressIndex = 0;
                }
                if (serverAddress != null) {
                    // When the session flags a reconnect host, this turn keeps that host and
                    // clears the flag instead of switching.
                    if (this.sessionService.isReConHost())
                        this.sessionService.setReconHost(false);
                    else
                        this.sessionService.changeHost(serverAddress.host, serverAddress.port);
                    this.logger.info("changeAddress_host：" + serverAddress.host);
                    this.logger.info("changeAddress_port：" + serverAddress.port);
                }
            }
        }
        RetryLevel currentLevel = this.retryLevels[this.retryLevelIndex];
        // While within budget, the login is queued after this level's wait; for example, LEVEL_0
        // gives five tries 1000 ms apart.
        if (currentLevel.consumeRetry()) {
            this.handler.sendEmptyMessageDelayed(MSG_LOGIN, currentLevel.waitMillis);
            return;
        }
        // When the budget is spent, the index moves to the next level and retries at once by
        // recursion, which counts as another attempt. On the 6th call LEVEL_0 refuses, and the
        // recursive call takes the first of LEVEL_1's ten tries, 5000 ms apart.
        this.retryLevelIndex += 1;
        // Past the last level, the index is clamped so that resetRetryLevels' loop stays in bounds
        // and clears every level; it then returns to level 0, state 7 is posted, and no login is
        // queued.
        if (this.retryLevelIndex >= this.retryLevels.length) {
            this.retryLevelIndex = (this.retryLevels.length - 1);
            resetRetryLevels();
            reportState(7);
            return;
        }
        scheduleLogin(this.retryLevelIndex);
    }

    public void reset() {
        // Returns to the connected view and zeroes the retry run, so the next scheduleLogin starts
        // fresh with an immediate warning.
        this.connected = true;
        this.loginPending = false;
        this.reconnecting = false;
        this.retryElapsedTime = 0L;
        this.firstRetryTime = 0L;
        this.retryCount = 0;
        resetRetryLevels();
        this.handler.removeMessages(MSG_RELOGIN_WARN);
    }

    protected void resetRetryLevels() {
        // Drops any queued login so that an earlier schedule cannot fire after the levels restart.
        this.handler.removeMessages(MSG_LOGIN);
        // Only levels up to the current index can hold spent retries, so only those are cleared.
        for (int i = 0; i <= this.retryLevelIndex; i++)
            this.retryLevels[i].resetRetries();
        this.retryLevelIndex = 0;
        ConnectStateNotifier.post(4);
    }

    private void reportState(int state) {
        // Every warning also marks this manager and ConnectionStats as disconnected and notifies
        // the session.
        ConnectStateNotifier.post(state);
        this.connected = false;
        ConnectionStats.connected = false;
        this.sessionService.onConnectWarn();
    }

    private void resetStateByType(int type) {
        if (type == TYPE_RELOGIN) {
            this.loginPending = false;
            ConnectStateNotifier.post(4);
        } else if (type == TYPE_NET_DISCONNECTED) {
            this.reconnecting = false;
            // A still-pending login keeps the state disconnected and re-reports relogin; the final
            // post is skipped on that path.
            this.connected = (!this.loginPending);
            if (!this.connected) {
                ConnectionStats.connected = false;
                reportState(TYPE_RELOGIN);
                return;
            }
            ConnectionStats.connected = true;
            ConnectionStats.errorMessage = "";
            ConnectStateNotifier.post(5);
        }
        ConnectStateNotifier.post(0);
    }

    public void onNetworkRestart() {
        this.authFailed = false;
        // Level 0's own count is left as it is when no later level is active.
        if (this.retryLevelIndex > 0)
            resetRetryLevels();
    }

    public void onServersUpdated(List<UserSessionIMServer> userSessionIMServers) {
    }

    @Override
    public boolean matches(Packet object) throws Exception {
        return false;
    }

    @Override
    public void handle(Object pattern, PacketHandler handler) {
    }

    /**
     * Each level pairs a wait, given in seconds and stored in milliseconds, with how many tries it
     * allows. retryCount lives on the enum constant, so every manager instance shares it.
     */
    public static enum RetryLevel {
        LEVEL_0(1, 5), LEVEL_1(5, 10), LEVEL_2(15, 20), LEVEL_3(30, 20), LEVEL_5(100, 20), LEVEL_6(1200, 30);
        private final int repeatCount;
        private final int waitMillis;
        private int retryCount = 0;

        private RetryLevel(int waitTime, int repeatedCount) {
            this.repeatCount = repeatedCount;
            this.waitMillis = (waitTime * 1000);
            this.retryCount = 0;
        }

        public int getWaitMillis() {
            return this.waitMillis;
        }

        public int getRepeatCount() {
            return this.repeatCount;
        }

        /**
         * Counts a try and returns true while the count is within repeatCount. The first call past
         * the limit resets the count and returns false, so LEVEL_0 returns true five times, then
         * false once, then true again.
         */
        public boolean consumeRetry() {
            if (++this.retryCount <= this.repeatCount)
                return true;
            resetRetries();
            return false;
        }

        public void resetRetries() {
            this.retryCount = 0;
        }

        public int getRetryCount() {
            return this.retryCount;
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After an auth failure, network changes are ignored until the flag is cleared.
            if (ConnectionManager.this.authFailed)
                return;
            // Only the mobile and WIFI type names act. States other than DISCONNECTED and
            // CONNECTED change nothing.
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if (null != networkInfo) {
                boolean disconnected;
                if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
                    disconnected = true;
                else
                    disconnected = false;
                String networkTypeName = networkInfo.getTypeName();
                ConnectionManager.this.logger.info("Network State Changed ### [" + networkTypeName + "], state=" + networkInfo.getState());
                if (("mobile".equalsIgnoreCase(networkTypeName)) || ("WIFI".equalsIgnoreCase(networkTypeName)))
                    if (disconnected)
                        ConnectionManager.this.onNetworkDisconnected();
                    else if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                        ConnectionManager.this.onNetworkConnected();
            }
        }
    }

    private void onNetworkDisconnected() {
        // On network loss, queued checks and warnings are cancelled, a recheck is queued for 2000
        // ms later, and the session is told. Retry counting restarts, so the next run begins with
        // a fresh warning.
        this.networkAvailable = false;
        try {
            this.handler.removeMessages(MSG_CHECK_NETWORK);
            this.handler.removeMessages(MSG_RELOGIN_WARN);
            this.handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 2000L);
            this.sessionService.onDisconnected(false);
            resetRetryLevels();
            this.retryCount = 0;
        } catch (Exception ex) {
        }
    }

    private void onNetworkConnected() {
        this.networkAvailable = true;
        if (this.handler != null)
            this.handler.removeMessages(MSG_CHECK_NETWORK);
        // reconnecting is set only when the 2000 ms check found no network. Recovery then clears
        // the network warning and resumes the dispatcher unless a login is still pending.
        if (this.reconnecting) {
            resetStateByType(TYPE_NET_DISCONNECTED);
            if (this.connected)
                this.sessionService.getDispather().resume();
        }
        // Login is attempted on every connected event, whatever the flags.
        this.sessionService.login();
    }
}
