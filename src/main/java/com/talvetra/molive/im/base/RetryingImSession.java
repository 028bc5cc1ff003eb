/*
 * Connection manager that reacts to server errors and drives reconnect attempts across hosts built
 * from the account's IM server entries. Error 410 refreshes the addresses from the packet's ap
 * field and logs in again; 409 and 405 close the session and dispatch an IMLOGOUT bundle; any
 * other code reports a disconnect with true. attemptConnect counts attempts, arms a connect
 * timeout and moves to the next host on every second attempt. When the host list wraps it resets
 * the retry state through onNetworkLost; otherwise it schedules the next login retry.
 */
package com.talvetra.molive.im.base;

import android.os.Bundle;

import com.talvetra.honeyapp.foundation.imjson.client.ConnectionStats;
import com.talvetra.honeyapp.foundation.imjson.client.ServerAddress;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.molive.account.UserSessionIMServer;
import com.talvetra.molive.data.message.BundleRouter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RetryingImSession extends IMConnectionManager {

    /**
     * Caps how many IMServerHandler bundles onNetworkLost dispatches; loginRetries counts them and
     * is not reset anywhere in this class.
     */
    private static final int MAX_LOGOUT_RETRIES = 3;
    protected int loginRetries = 0;

    public RetryingImSession(IMBaseSessionService pService, List<UserSessionIMServer> servers) {
        super(pService);
        this.addresses = createHostList(servers);
    }

    @Override
    public void onErrorPacket(int errorcode, String errormsg, IMJPacket packet) {
        switch (errorcode) {
            case ImErrorCodes.GONE:
                try {
                    // A new login starts only when updateAddresses returns true; a JSON error
                    // reading ap is logged and nothing else happens.
                    if (updateAddresses(packet.getArray("ap"))) {
                        sessionService.onDisconnected(false);
                        sessionService.login();
                    }
                } catch (JSONException e) {
                    log.error(e);
                }
                break;
            case ImErrorCodes.CONFLICT:
            case ImErrorCodes.METHOD_NOT_ALLOWED:
                // The session is closed before the logout bundle carrying the error code and
                // message is dispatched.
                sessionService.close();
                Bundle msg = new Bundle();
                msg.putInt("KEY_LOGOUT_EC", errorcode);
                msg.putString("KEY_LOGOUT_EM", errormsg);
                sessionService.onDisconnected(false);
                BundleRouter.dispatch("IMLOGOUT", msg);
                break;
            case ImErrorCodes.BAD_REQUEST://其他漏网之鱼走这个代码
            // 400 and any code not listed, e.g. 403, end here with onDisconnected(true).
            default:
                sessionService.onDisconnected(true);
                break;
        }
    }

    @Override
    public void onError(String errormsg, Throwable ex) {
    }

    @Override
    public void onPacket(IMJPacket packet) {
        if (packet.hasField("ap")) {
        }
    }

    @Override
    public void onDisconnected() {
        sessionService.onDisconnected(true);
    }

    protected void onNetworkLost() {
        // Cancels any pending login retry and resets only the retry levels used so far, 0 through
        // retryLevelIndex, before starting over at level 0 and the first host.
        handler.removeMessages(MSG_LOGIN_RETRY);
        for (int i = 0; i <= retryLevelIndex; i++) {
            retryLevels[i].reset();
        }
        retryLevelIndex = 0;
        hostIndex = 0;
        Bundle bundle = new Bundle();
        // Once three bundles have gone out, later wraps of the host list, e.g. the fourth,
        // dispatch nothing.
        if (loginRetries < MAX_LOGOUT_RETRIES) {
            BundleRouter.dispatch("IMServerHandler", bundle);
            loginRetries++;
        }
    }

    @Override
    public void onServersUpdated(List<UserSessionIMServer> servers) {
        // Rebuilds the list, empty when no servers are given, and retries at the current level
        // straight away.
        this.addresses = createHostList(servers);
        attemptConnect(retryLevelIndex);
    }

    private ArrayList<ServerAddress> createHostList(List<UserSessionIMServer> servers) {
        ArrayList<ServerAddress> addresses;
        if (servers != null && servers.size() > 0) {
            addresses = new ArrayList<>();
            for (UserSessionIMServer ims : servers) {
                ServerAddress address = new ServerAddress(ims.getHost(), ims.getPort());
                addresses.add(address);
            }
        } else {
            // An empty list rather than null, so the addresses.size() call in attemptConnect works
            // even with no servers.
            addresses = new ArrayList<>();
        }
        return addresses;
    }

    @Override
    protected void attemptConnect(int level) {
        boolean isReset = false;
        // The first attempt records the start time and arms the timeout; later attempts re-arm it
        // only when no timeout message is pending, and publish elapsed whole seconds to
        // ConnectionStats.
        if (attemptCount++ == 0) {
            startTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
            ConnectionStats.elapsedSeconds = 0;
        } else {
            if (!handler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
            }
            elapsedTime = (System.currentTimeMillis() - startTime);
            ConnectionStats.elapsedSeconds = elapsedTime / 1000;
        }
        ConnectionStats.retryCount = attemptCount;
        // every second attempt switches to the next host; wrapping around resets the retry state
        if (addresses.size() > 0) {
            // Example with two hosts: attempts 2 and 4 use hosts 0 and 1; attempt 6 finds
            // hostIndex 2, wraps to 0, uses host 0 and then calls onNetworkLost instead of
            // scheduling a retry. Odd-numbered attempts keep the current host.
            if (attemptCount % 2 == 0) {
                if (hostIndex > addresses.size() - 1) {
                    hostIndex = 0;
                    isReset = true;
                }
                ServerAddress host = addresses.get(hostIndex++);
                if (host != null) {
                    sessionService.changeHost(host.host, host.port);
                }
            }
        }
        if (isReset) {
            onNetworkLost();
        } else {
            // A 5 ms delay, so the retry runs almost at once on the handler's thread.
            handler.sendEmptyMessageDelayed(MSG_LOGIN_RETRY, 5);
        }
    }


}
