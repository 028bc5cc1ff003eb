/*
 * Drives reconnection of the IM long connection for an IMBaseSessionService. It watches
 * connectivity broadcasts, schedules login retries on a main-looper Handler using escalating
 * RetryLevel delays, rotates among server addresses, and reports status through ConnectStatus and
 * ConnectionStats. start() runs attemptConnect at the current retry level; each level posts
 * MSG_LOGIN_RETRY, which calls sessionService.login(). A connect timeout, network loss and
 * recovery, and error packets feed back through warnConnect and the session service, sharing flags
 * such as errorState, networkAvailable and reconnectPending. close() unregisters the receiver that
 * the constructor registers.
 */
package com.talvetra.molive.im.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionListener;
import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;
import com.talvetra.honeyapp.foundation.imjson.client.PacketHandler;
import com.talvetra.honeyapp.foundation.imjson.client.ServerAddress;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.monitor.connect.ConnectStatus;
import com.talvetra.molive.account.UserSessionIMServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as both ConnectionListener and PacketHandler; among those callbacks, only onErrorPacket
 * and onDisconnected change state.
 */
public class IMConnectionManager implements ConnectionListener, PacketHandler {
    /**
     * Message codes for this manager's own Handler; they only need to be distinct from each other.
     */
    protected static final int MSG_CONNECT_TIMEOUT = 147;
    protected static final int MSG_NETWORK_RECHECK = 148;
    protected static final int MSG_LOGIN_RETRY = 149;
    // 连接超时时间
    protected static final long CONNECT_TIMEOUT_MS = 90 * 1000;
    // 网络断开
    public static final String NET_DISCONNECTED = "net_disconnected";
    // socket断开
    public static final String SOCKET_DISCONNECTED = "socket_disconn";
    // 认证失败
    public static final String AUTH_FAILED = "authfailed";
    // 连接失败原因 1：网络不理想
    public static final int REASON_NET_LOST = 1;
    // 连接失败原因 2：长连接断开了
    public static final int REASON_SOCKET_LOST = 2;
    // 连接失败原因 3：认证失败断开了
    public static final int REASON_AUTH_FAILED = 3;

    /**
     * Each constant pairs a start delay with a cap on attempts; because enum constants are
     * singletons, the attempts counter is shared by every user of a constant in the process.
     */
    public enum RetryLevel {
        LEVEL_0(1, 5), /* 1秒后开始尝试连接，最多重试5次 */
        LEVEL_1(5, 10), /* 5秒后开始尝试连接，最多重试10次 */
        LEVEL_2(15, 20), /* 15秒后开始尝试连接，最多重试20次 */
        LEVEL_3(30, 20),   /* 30秒后开始尝试连接，最多重试20次 */
        LEVEL_5(100, 20), /* 100秒后开始尝试连接，最多重试20次 */
        LEVEL_6(1200, 30);

        private final int waitMillis;
        private final int maxRepeat;
        private int attempts = 0;

        private RetryLevel(int waitTime, int repeatedCount) {
            this.maxRepeat = repeatedCount;
            // Seconds become milliseconds here; for example, LEVEL_2's 15 becomes 15000 for
            // sendEmptyMessageDelayed.
            this.waitMillis = waitTime * 1000;
            this.attempts = 0;
        }

        public int getWaitMillis() {
            return waitMillis;
        }

        public int getRepeatedCount() {
            return maxRepeat;
        }

        /**
         * Counts one attempt and allows it while the count is within maxRepeat; the call that
         * exceeds it resets the count and returns false. For example, LEVEL_0 (max 5) returns true
         * five times and false on the sixth, and the next call starts counting again at one.
         */
        public boolean tryAttempt() {
            attempts++;
            if (attempts <= maxRepeat) {
                return true;
            } else {
                reset();
                return false;
            }
        }

        public void reset() {
            this.attempts = 0;
        }

        public int getAttempts() {
            return attempts;
        }
    }

    /**
     * Time of the first attempt in a round; attemptConnect derives elapsedTime and
     * ConnectionStats.elapsedSeconds from it.
     */
    protected long startTime;
    protected long elapsedTime;
    protected IMBaseSessionService sessionService = null;
    private Context context = null;
    private NetworkChangeReceiver networkReceiver = null;
    protected TaggedLogger log = new TaggedLogger(this.getClass().getSimpleName());
    /**
     * Escalation order for attemptConnect; retryLevelIndex points into this array.
     */
    protected RetryLevel[] retryLevels = {RetryLevel.LEVEL_0, RetryLevel.LEVEL_1, RetryLevel.LEVEL_2};
    /**
     * Next position in addresses to try; it wraps back to zero after the last entry.
     */
    protected int hostIndex = 0;
    /**
     * Attempts in the current round since reset; the first one arms the timeout and every even one
     * switches host.
     */
    protected int attemptCount = 0;

    protected boolean manuallyStopped = false;
    /**
     * Cleared by warnConnect; handleConnectResult recomputes it from connectTimedOut.
     */
    protected boolean available = true;
    /**
     * Set when the delayed recheck finds no network; onNetworkRecovered then runs the socket-lost
     * handling before logging in.
     */
    protected boolean reconnectPending = false;

    /**
     * Set when the connect timeout fires; a later socket-lost result then counts as unavailable.
     */
    protected boolean connectTimedOut = false;
    // 网络是否可用
    protected boolean networkAvailable = true;
    protected int retryLevelIndex;
    /**
     * Set by onError(String); while it is true, start() does nothing and network broadcasts are
     * ignored, until stop() or clearErrorState() clears it.
     */
    boolean errorState = false;

    protected ArrayList<ServerAddress> addresses = new ArrayList<>();
    protected Handler handler = null;

    public IMConnectionManager(IMBaseSessionService xmppService) {
        log.debug("IMJConnectionManager:pos 1");
        this.sessionService = xmppService;
        this.context = xmppService;
        this.retryLevelIndex = 0;
        this.networkAvailable = DeviceInfoUtil.isNetworkAvailable();

        log.debug("IMJConnectionManager:pos 2");
        // 注册网络变化广播
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver stays registered on the service context until close() is called.
        this.context.registerReceiver(networkReceiver, filter);

        log.debug("IMJConnectionManager:pos 3");

        // Resets the shared static status before any attempt is made.
        ConnectionStats.connectionAvailable = true;
        ConnectionStats.statusFlag = false;

        log.debug("IMJConnectionManager:pos 4");

        // 创建一个handler来处理消息
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main looper, the same thread that delivers the network broadcasts to
                // the receiver.
                switch (msg.what) {
                    case MSG_CONNECT_TIMEOUT: {
                        // Fires CONNECT_TIMEOUT_MS after the first attempt unless reset or network
                        // loss removes it first.
                        connectTimedOut = true;
                        warnConnect(REASON_NET_LOST);
                        break;
                    }
                    case MSG_NETWORK_RECHECK: {
                        // Posted 2 s after a loss: if the network is back by then, the recovery
                        // path runs; otherwise reconnectPending is set and a CONNECTED broadcast
                        // must arrive.
                        if (DeviceInfoUtil.isNetworkAvailable()) {
                            onNetworkRecovered();
                        } else {
                            reconnectPending = true;
                            warnConnect(REASON_SOCKET_LOST);
                        }
                        break;
                    }
                    case MSG_LOGIN_RETRY: {
                        // Each retry delay ends in a fresh login through the session service.
                        sessionService.login();
                        break;
                    }
                }
            }
        };
    }

    /**
     * 关闭连接管理器，重置状态并注销网络广播
     */
    public void close() {
        // reset clears pending retries and the timeout before the receiver is removed.
        reset();

        if (networkReceiver != null) {
            // Nulling the field makes a second close() skip unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is not registered.
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * 停止连接管理器，用于手动停止连接
     */
    public void stop() {
        reset();
        // Reports the net-lost result, which clears connectTimedOut, before the stop is marked as
        // manual.
        handleConnectResult(REASON_NET_LOST);
        manuallyStopped = true;
        // 手动停止连接时，清空错误状态
        errorState = false;
    }

    /**
     * 开始连接服务器
     */
    public void start() {
        // 开始连接<br>
        manuallyStopped = false;
        // Connects only when the last broadcast left the network up and no auth error is pending,
        // resuming from the current retry level.
        if (networkAvailable && !errorState) {
            attemptConnect(retryLevelIndex);
        }
    }

    /**
     * 置换服务器地址
     *
     * @param adds
     */
    public void setAddresses(List<ServerAddress> adds) {

        // Replaces the whole list; hostIndex is kept, and attemptConnect's modulo keeps it within
        // the new size.
        addresses.clear();
        for (int i = 0; i < adds.size(); i++) {
            try {
                ServerAddress addr = adds.get(i);
                addresses.add(addr);
            } catch (Exception e) {
                log.debug(e);
            }
        }
    }

    public boolean updateAddresses(JSONArray honeyams) {
        boolean flag = true;
        addresses.clear();
        for (int i = 0; i < honeyams.length(); i++) {
            try {
                // Each entry must be "host:port"; for example, "h:8080" gives host h and port
                // 8080, while an entry without a colon or with a non-numeric port throws and is
                // skipped.
                String[] addr = honeyams.getString(i).split(":");
                ServerAddress address = new ServerAddress(addr[0], Integer.parseInt(addr[1]));
                addresses.add(address);
            } catch (Exception e) {
                log.debug(e);
            }
        }
        // The first parsed address is saved and made current; the method returns false only when
        // no entry parsed, which leaves addresses empty.
        if (addresses.size() > 0) {
            ServerAddress address = addresses.get(0);
            // save address
            sessionService.saveNewAddress(address.host, address.port);
            sessionService.changeHost(address.host, address.port);
        } else {
            flag = false;
        }
        return flag;
    }

    public void onError(String msg) {
        // Handled as an auth failure: retries stop and errorState blocks further starts.
        reset();
        errorState = true;
        warnConnect(REASON_AUTH_FAILED);
    }

    /**
     * 尝试连接
     *
     * @param id 重试级别下标
     */
    protected void attemptConnect(int id) {
        // Post-increment: the first call sees 0, so attemptCount is 1 afterwards.
        if (attemptCount++ == 0) {
            startTime = System.currentTimeMillis();
            // 首次尝试连接时发出延迟的连接超时消息
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
            ConnectionStats.elapsedSeconds = 0;
        } else {
            // Later attempts re-arm the timeout only if it already fired or was removed, so an
            // armed timeout keeps counting from when it was posted.
            if (!handler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
            }

            elapsedTime = (System.currentTimeMillis()) - startTime;
            ConnectionStats.elapsedSeconds = (elapsedTime / 1000);
        }
        ConnectionStats.attemptCount = attemptCount;

        // do address change
        if (addresses != null && addresses.size() > 0 && attemptCount % 2 == 0) {
            ServerAddress address = addresses.get(hostIndex++ % addresses.size());
            if (hostIndex > (addresses.size() - 1)) {
                hostIndex = 0;
            }
            if (address != null) {
                sessionService.changeHost(address.host, address.port);
            }
        }
        // Within a level, each call posts one delayed login; once the level is used up, the index
        // moves to the next level and the method recurses immediately, which counts as another
        // attempt.
        RetryLevel level = retryLevels[retryLevelIndex];
        if (level.tryAttempt()) {
            handler.sendEmptyMessageDelayed(MSG_LOGIN_RETRY, level.getWaitMillis());

        } else {
            retryLevelIndex++;
            // Past the last level, the index is clamped so that cancelRetries' loop stays inside
            // retryLevels; cancelRetries then resets those levels and sets the index back to 0.
            if (retryLevelIndex >= retryLevels.length) {
                retryLevelIndex = retryLevels.length - 1;
                cancelRetries();
            } else {
                this.attemptConnect(retryLevelIndex);
            }
        }
    }

    /**
     * Returns to the idle state: counters and flags are cleared, pending login retries and the
     * timeout are removed, and escalation restarts from the first level.
     */
    public void reset() {
        available = true;
        connectTimedOut = false;
        reconnectPending = false;
        elapsedTime = 0;
        startTime = 0;
        attemptCount = 0;
        cancelRetries();
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
    }

    protected void cancelRetries() {
        handler.removeMessages(MSG_LOGIN_RETRY);

        // Resets only the levels up to the current index, which are the ones this escalation has
        // used.
        for (int i = 0; i <= retryLevelIndex; i++) {
            retryLevels[i].reset();
        }
        retryLevelIndex = 0;
        ConnectStatus.report(4);
    }

    /**
     * 发出IM连接警告
     *
     * @param code
     */
    private void warnConnect(int code) {
        // Reports the reason code, marks the connection unavailable both here and in
        // ConnectionStats, then lets the session service react.
        ConnectStatus.report(code);
        available = false;
        ConnectionStats.connectionAvailable = false;
        sessionService.onConnectWarn();
    }

    /**
     * For net-lost, clears the timeout flag. For socket-lost, the result depends on whether the
     * connect timeout fired: if it did, a net-lost warning is raised and the final report(0) is
     * skipped; if not, the stats are marked available with an empty error message. Other codes
     * only report 0.
     */
    private void handleConnectResult(int code) {
        if (code == REASON_NET_LOST) {
            connectTimedOut = false;
            ConnectStatus.report(4);
        } else if (code == REASON_SOCKET_LOST) {
            reconnectPending = false;
            available = !connectTimedOut;
            if (!available) {
                ConnectionStats.connectionAvailable = false;
                warnConnect(REASON_NET_LOST);

                return;
            }
            ConnectionStats.connectionAvailable = true;
            ConnectionStats.lastErrorMessage = "";
            ConnectStatus.report(5);
        }
        ConnectStatus.report(0);
    }

    public void clearErrorState() {
        errorState = false;
        // Retries are cancelled only when escalation has moved past the first level.
        if (retryLevelIndex > 0) {
            cancelRetries();
        }
    }

    /**
     * 处理网络丢失
     */
    private void onNetworkLost() {
        // Cancels the pending recheck and timeout, schedules a new recheck in 2 s, tells the
        // session service it is disconnected, and restarts the attempt count; any exception is
        // swallowed.
        networkAvailable = false;
        try {
            handler.removeMessages(MSG_NETWORK_RECHECK);
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_NETWORK_RECHECK, 2000);

            sessionService.onDisconnected(false);
            cancelRetries();
            attemptCount = 0;
        } catch (Exception e) {
        }
    }

    /**
     * 处理网络恢复
     */
    private void onNetworkRecovered() {
        networkAvailable = true;
        if (handler != null) {
            handler.removeMessages(MSG_NETWORK_RECHECK);
        }
        // handleConnectResult clears reconnectPending; the dispatcher is resumed only if the
        // connect timeout had not fired.
        if (reconnectPending) {
            handleConnectResult(REASON_SOCKET_LOST);
            if (available) {
                sessionService.getDispather().resumeThread();
            }
        }
        // Logs in on every recovery, whether or not a reconnect was pending.
        sessionService.login();
    }

    public void onServersUpdated(List<UserSessionIMServer> servers) {
    }

    @Override
    public void onErrorPacket(int errorcode, String errormsg, IMJPacket packet) {
        // Code 410 carries new server addresses under "ap", and the session is dropped and logged
        // in again only if at least one parsed. Codes 409 and 405 close the session; any other
        // code reports a disconnect with true.
        if (errorcode == 410) {
            try {
                if (updateAddresses(packet.getJsonArray("ap"))) {
                    sessionService.onDisconnected(false);
                    sessionService.login();
                }
            } catch (JSONException e) {
                log.debug(e);
            }
        } else if (errorcode == 409 || errorcode == 405) {
            sessionService.close();
        } else {
            sessionService.onDisconnected(true);
        }
    }

    @Override
    public void onError(String str, Throwable th) {
    }

    @Override
    public boolean matchReceive(IMJPacket packet) throws JSONException, Exception {
        return false;
    }

    @Override
    public void registerHandler(String type, PacketHandler handler) {
    }

    @Override
    public void onPacket(IMJPacket packet) {
        if (packet.hasKey("ap")) {
        }

    }

    @Override
    public void onDisconnected() {
        log.debug("onConnectionDisconnected");
        // Passes true, as the non-410 error path does; network loss passes false.
        sessionService.onDisconnected(true);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 认证失败状态下不处理网络变化
            if (errorState) {
                return;
            }
            NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (netInfo == null) {
                return;
            }
            // Only mobile and WIFI types are handled, compared case-insensitively; states other
            // than DISCONNECTED and CONNECTED, such as CONNECTING, are ignored.
            boolean lost = netInfo.getState() == NetworkInfo.State.DISCONNECTED;
            String type = netInfo.getTypeName();
            log.debug("Network State Changed ### [" + type + "], state=" + netInfo.getState());
            if ("mobile".equalsIgnoreCase(type) || "WIFI".equalsIgnoreCase(type)) {
                if (lost) {
                    onNetworkLost();
                } else if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    onNetworkRecovered();
                }
            }
        }
    }

}
