/*
 * Receiver registered for play-state or metadata-change actions from eight music apps, through
 * BaseReceiver. Two static helpers send broadcasts: sendPlayStateBroadcast posts an in-process
 * local broadcast carrying an int "type" extra, and pauseMusic sends a system-wide "pause" music
 * service command. resumeMusic and stopMusic do nothing. Both senders do nothing when
 * DeviceInfoUtil has no app context.
 */
package com.talvetra.honeyapp.media;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.receiver.BaseReceiver;

public class MusicStateReceiver extends BaseReceiver {
    public static final String ANDROID_PLAYSTATE_ACTION     = "com.android.music.playstatechanged";
    public static final String OPPO_PLAYSTATE_ACTION        = "com.oppo.music.service.playstate_changed";
    public static final String HTC_PLAYSTATE_ACTION         = "com.htc.music.playstatechanged";
    public static final String MIUI_METACHANGED_ACTION      = "com.miui.player.metachanged";
    public static final String SONY_PLAYSTATE_ACTION        = "com.sonyericsson.music.playstatechanged";
    public static final String RDIO_PLAYSTATE_ACTION        = "com.rdio.android.playstatechanged";
    public static final String REAL_PLAYSTATE_ACTION        = "com.real.IMP.playstatechanged";
    public static final String SAMSUNG_PLAYSTATE_ACTION     = "com.samsung.sec.android.MusicPlayer.playstatechanged";

    public static final String MEDIA_OBTAIN_ACTION          = "com.talvetra.momo.media.obtain";
    public static final String MEDIA_RELEASE_ACTION         = "com.talvetra.momo.media.release";

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    private final String TAG = "MusicStateReceiver";

    public MusicStateReceiver(Context context) {
        super(context);
        // Eight actions; the MIUI one signals a metadata change rather than a play-state change.
        registerActions(
                ANDROID_PLAYSTATE_ACTION, OPPO_PLAYSTATE_ACTION, HTC_PLAYSTATE_ACTION, MIUI_METACHANGED_ACTION,
                SONY_PLAYSTATE_ACTION, RDIO_PLAYSTATE_ACTION, REAL_PLAYSTATE_ACTION, SAMSUNG_PLAYSTATE_ACTION);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see it.
     */
    public static void sendPlayStateBroadcast(String action, int type) {
        Intent intent = new Intent(action);
        if (DeviceInfoUtil.getAppContext() != null) {
            intent.putExtra("type", type);
            LocalBroadcastManager.getInstance(DeviceInfoUtil.getAppContext()).sendBroadcast(intent);
        }
    }

    public static void pauseMusic() {
        if (DeviceInfoUtil.getAppContext() != null) {
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            // Uses the context's global sendBroadcast, so music services in other apps can receive
            // the pause command.
            DeviceInfoUtil.getAppContext().sendBroadcast(intent);
        }
    }

    // 空实现
    public static void resumeMusic() {
    }

    // 空实现
    public static void stopMusic() {
    }
}
