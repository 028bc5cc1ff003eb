/*
 * Turns the system close-system-dialogs broadcast into home-key or recent-apps callbacks, based on
 * its "reason" extra.
 */
package com.talvetra.honeyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 进入home操作广播
 */
public class HomeEventReceiver extends BroadcastReceiver {
    static final String RECENT_APPS_REASON = "recentapps";
    static final String HOME_KEY_REASON = "homekey";
    static final String REASON_KEY = "reason";

    /**
     * Null until setListener is called.
     */
    private HomeEventListener listener;

    public interface HomeEventListener {
        public void onHomeKey();

        public void onRecentApps();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(REASON_KEY);
            // Nothing happens when the reason is missing or no listener is set, and any reason
            // other than "recentapps" or "homekey" is ignored.
            if (!TextUtils.isEmpty(reason) && listener != null) {
                if (reason.equals(RECENT_APPS_REASON)) {
                    listener.onRecentApps();
                } else if (reason.equals(HOME_KEY_REASON)) {
                    listener.onHomeKey();
                }
            }
        }
    }

    public void setListener(HomeEventListener listener) {
        this.listener = listener;
    }
}
