/*
 * Thin helpers around the support library's LocalBroadcastManager, so broadcasts and receivers
 * stay inside the app process. Each call looks up the manager for the context it is given.
 * Receivers added through either register method are removed with unregisterReceiver.
 */
package com.talvetra.honeyapp.foundation.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talvetra.framework.utils.TaggedLogger;

public class LocalBroadcastHelper {

    private static TaggedLogger logger = new TaggedLogger(LocalBroadcastHelper.class.getSimpleName());

    public static void sendBroadcast(Context pContext, String action) {
        sendBroadcastIntent(pContext, new Intent(action));
    }

    public static void sendBroadcastIntent(Context pContext, Intent action) {
        // Logs the action and its extras at debug level before sending.
        logger.debug((Object) ("alex-----发送广播 " + action.getAction() + "    " + action.getExtras()));
        LocalBroadcastManager.getInstance(pContext).sendBroadcast(action);
    }

    /**
     * Adds every given action to one IntentFilter, so a single receiver gets all of them. A null
     * receiver or a null or empty action list is skipped without an error.
     */
    public static void registerReceiverForActions(Context mContext, BroadcastReceiver receiver, String... action) {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);

        if (receiver == null || action == null || action.length == 0) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        for (int i = 0; i < action.length; i++) {
            intentFilter.addAction(action[i]);
        }

        bm.registerReceiver(receiver, intentFilter);
    }


    public static void registerReceiver(Context mContext, BroadcastReceiver receiver, IntentFilter filter) {
        // A null receiver or filter returns without registering anything.
        if (receiver == null || filter == null) {
            return;
        }
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext);
        bm.registerReceiver(receiver, filter);
    }


    public static void unregisterReceiver(Context pContext, BroadcastReceiver receiver) {
        // A null context or receiver is ignored.
        if (pContext == null || receiver == null) return;
        LocalBroadcastManager.getInstance(pContext).unregisterReceiver(receiver);
    }

}
