/*
 * Registers a receiver on the application context for screen-off broadcasts. The first such
 * broadcast unregisters the receiver and then runs the callback, so each monitor fires at most
 * once.
 */
package com.talvetra.honeyapp.hotfix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Calls back once, the next time the screen turns off.
 */
public class ScreenOffMonitor {

    public interface Callback {
        void onScreenOff();
    }

    public ScreenOffMonitor(final Context context, final Callback callback) {
        final Context app = context.getApplicationContext();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Unregistering before the callback runs means a callback that throws still
                    // leaves no receiver registered.
                    app.unregisterReceiver(this);
                    if (callback != null) {
                        callback.onScreenOff();
                    }
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
