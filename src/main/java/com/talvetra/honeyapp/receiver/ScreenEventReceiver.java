/*
 * Forwards screen-on, screen-off and user-present (unlock) broadcasts to a single
 * ScreenEventListener.
 */
package com.talvetra.honeyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕开关广播
 */
public class ScreenEventReceiver extends BroadcastReceiver {
    private ScreenEventListener listener;

    public interface ScreenEventListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener the broadcast is dropped, and actions other than the three checked are
        // ignored.
        if (listener != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {   //解锁
                listener.onUserPresent();
            }
        }
    }

    public void setListener(ScreenEventListener listener) {
        this.listener = listener;
    }
}
