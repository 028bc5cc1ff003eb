/*
 * Static wrappers around LocalBroadcastManager for sending, registering and unregistering
 * receivers, so broadcasts stay within the app's own process. A receiver registered through
 * registerActions or registerReceiver is removed with unregisterReceiver, which uses the same
 * manager obtained from the context. Registration calls with a null receiver, a null filter or an
 * empty action list do nothing rather than throw.
 */
package talvetra.com.mklibrary.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 广播帮助类
 */
public class BroadcastHelper {
    public static final String TAG = BroadcastHelper.class.getSimpleName();

    /**
     * 发送广播消息
     *
     * @param context 上下文
     * @param action  广播消息id
     */
    public static final void sendBroadcast(Context context, String action) {
        // Builds an intent carrying only the action string, with no extras.
        Intent intent = new Intent(action);
        sendBroadcastIntent(context, intent);
    }


    public static final void sendBroadcastIntent(Context context, Intent intent) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 注册消息接收器
     *
     * @param context   上下文context
     * @param receiver  广播接收器
     * @param actionIds 意图id
     */
    public static final void registerActions(Context context, BroadcastReceiver receiver, String... actionIds) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // All given actions go into one filter, so the receiver fires for any of them; two ids,
        // for example, give a single registration covering both.
        if (receiver != null && actionIds != null && actionIds.length != 0) {
            IntentFilter intentFilter = new IntentFilter();
            for (int i = 0; i < actionIds.length; i++) {
                intentFilter.addAction(actionIds[i]);
            }
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 注册消息接收器
     *
     * @param context  上下文context
     * @param receiver 广播接收器
     * @param filter   意图Filter
     */
    public static final void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Only receiver and filter are checked here; the context is not, unlike in
        // unregisterReceiver.
        if (receiver != null && filter != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    /**
     * 注销消息接收器
     *
     * @param context  上下文context
     * @param receiver 广播接收器
     */
    public static final void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // A null context or receiver makes this call a no-op.
        if (context != null && receiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }
}
