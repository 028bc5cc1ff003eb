/*
 * A BroadcastReceiver that registers itself with the Context given at construction, either from an
 * IntentFilter or action names passed to a constructor, or through later calls to registerActions
 * or registerFilter. Each broadcast first goes to the ReceiveListener and then to the overridable
 * handleReceive hook.
 */
package com.talvetra.honeyapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BaseReceiver extends BroadcastReceiver {
    public static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    /**
     * The context every registerFilter call registers with; it is fixed at construction.
     */
    private final Context context;

    /**
     * A no-op default, so onReceive can call the listener without a null check until
     * setReceiveListener replaces it.
     */
    private ReceiveListener listener = new ReceiveListener() {
        @Override
        public void onReceived(Intent intent) {

        }
    };

    public interface ReceiveListener {
        public void onReceived(Intent intent);
    }

    /**
     * Registers nothing; registerActions or registerFilter must be called before any broadcast is
     * delivered.
     */
    public BaseReceiver(Context context) {
        this.context = context;
    }

    public BaseReceiver(Context context, IntentFilter intentFilter) {
        this.context = context;
        registerFilter(intentFilter);
    }


    public BaseReceiver(Context context, String action) {
        this.context = context;
        registerActions(action);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        listener.onReceived(intent);
        handleReceive(context, intent);
    }

    public void handleReceive(Context context, Intent intent) {

    }

    /**
     * Builds one filter holding every given action; each call registers this receiver again with a
     * new filter.
     */
    public void registerActions(String... action) {
        IntentFilter intentFilter = new IntentFilter();
        for (String s : action) {
            intentFilter.addAction(s);
        }
        registerFilter(intentFilter);
    }

    public void registerFilter(IntentFilter intentFilter) {
        context.registerReceiver(this, intentFilter);
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.listener = receiveListener;
    }
}
