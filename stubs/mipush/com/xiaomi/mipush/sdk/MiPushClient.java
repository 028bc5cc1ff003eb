// Stand-in for the Xiaomi push SDK (not served by any registry), under the names the app calls.
// There is no push server: registration gives this install a local id, kept in preferences, and
// hands the result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public final class MiPushClient {
    private static final String PREFS = "mipush_stand_in";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id:" + appId, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id:" + appId, regId).apply();
        }
        Logger.log("register " + appId);
        MiPushCommandMessage result = new MiPushCommandMessage("register",
                Collections.singletonList(regId), 0, null);
        send(context, PushMessageReceiver.TYPE_REGISTER, result);
    }

    /** No push server delivers to this stand-in, so there is nothing to resume. */
    public static void resumePush(Context context, String category) {
    }

    /** Likewise nothing to pause. */
    public static void pausePush(Context context, String category) {
    }

    /** This stand-in posts no notifications, so there are none to clear. */
    public static void clearNotification(Context context) {
    }

    private static void send(Context context, int type, Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, type)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
