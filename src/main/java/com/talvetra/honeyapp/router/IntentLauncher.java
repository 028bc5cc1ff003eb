/*
 * Builds explicit intents for a few fixed activities and starts them from the caller's context,
 * one static helper per screen. No state is kept between calls. Only the image picker is started
 * for a result, which comes back to the calling activity.
 */
package com.talvetra.honeyapp.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetra.honeyapp.db.bean.VideoInfo;
import com.talvetra.honeyapp.gui.activities.HoneyPickImageActivity;
import com.talvetra.honeyapp.gui.activities.HoneySettingActivity;
import com.talvetra.honeyapp.gui.activities.HoneySplashActivity;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;

import java.io.Serializable;
import java.util.List;

public class IntentLauncher {

    @Deprecated
    public static void openSettings(Context context) {
        final Intent intent = new Intent(context, HoneySettingActivity.class);
        context.startActivity(intent);
    }

    @Deprecated
    public static void openSplash(Context context) {
        final Intent intent = new Intent(context, HoneySplashActivity.class);
        context.startActivity(intent);
    }

    @Deprecated
    public static void openVideoEditor(final Context context, final List<VideoInfo> videoInfoList) {
        Intent it = new Intent(context, VideoControllerActivity.class);
        // The cast throws ClassCastException unless the list's concrete class implements
        // Serializable; the list is stored under the key edit_video.
        it.putExtra("edit_video", (Serializable) videoInfoList);
        // NEW_TASK lets this start succeed when the context passed in is not an activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Deprecated
    public static void openImagePicker(final Activity act, final boolean camera) {
        final Intent it = new Intent(act, HoneyPickImageActivity.class);
        it.putExtra(HoneyPickImageActivity.KEY_CAMERA, camera);
        // KEY_CAMERA carries the boolean to the picker, and the result returns to act's
        // onActivityResult under the ACT_RES_LOCAL_PHOTOS request code.
        act.startActivityForResult(it, HoneyPickImageActivity.ACT_RES_LOCAL_PHOTOS);
    }
}
