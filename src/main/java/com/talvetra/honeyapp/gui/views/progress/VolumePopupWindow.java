/*
 * Shows a thin volume bar on the current activity when the hardware volume keys change music
 * volume, and hides it one second after the last change. At most one popup is tracked at a time,
 * through a static weak reference, and it is rebuilt when the current activity changes.
 * adjustVolume changes the stream, then showVolume finds or creates the popup and sets its bar to
 * the current volume as a percentage. setVolumePercent restarts the dismissal timer on each call.
 */
package com.talvetra.honeyapp.gui.views.progress;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.popup.FloatLayer;

import java.lang.ref.WeakReference;

public class VolumePopupWindow extends FloatLayer {

    /**
     * Held weakly, so a popup no longer referenced elsewhere can be collected;
     * showForCurrentActivity then creates a new one.
     */
    private static WeakReference<VolumePopupWindow> currentInstance;
    private final int initialPercent = 0;
    private Handler handler;
    private HorizontalProgressBar progressBar;
    private Runnable dismissTask;
    private final int dismissDelay = 1000;
    private Activity activity;
    private View contentView;

    public VolumePopupWindow(Activity anchor) {
        super(anchor);
        // Any message handled on the main looper dismisses the popup; setVolumePercent schedules
        // message 0.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                dismiss();
                return false;
            }
        });
        activity = anchor;
        setTouchMode(TYPE_NOT_FOCUSABLE);
        contentView = LayoutInflater.from(activity).inflate(R.layout.media_volume_layout,
                null);
        this.setContentView(contentView);
        setHeight(DeviceInfoUtil.dipToPx(20.0f));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar = (HorizontalProgressBar) contentView.findViewById(R.id.progress_bar);
    }

    /**
     * Synchronized on the class so two callers cannot both create a popup; returns null when there
     * is no current activity.
     */
    private synchronized static VolumePopupWindow showForCurrentActivity() {
        Activity currentActivity = AppManager.getInstance().getCurrentActivity();
        VolumePopupWindow popWindow = null;
        if (currentActivity != null) {
            popWindow = currentInstance == null ? null : currentInstance.get();
            if (popWindow == null) {
                popWindow = new VolumePopupWindow(currentActivity);
                currentInstance = new WeakReference<VolumePopupWindow>(popWindow);
            } else {
                // A popup built for another activity is dismissed and replaced, because it is tied
                // to that activity.
                if (popWindow.getActivity() != currentActivity) {
                    popWindow.dismiss();
                    currentInstance.clear();
                    popWindow = new VolumePopupWindow(currentActivity);
                    currentInstance = new WeakReference<VolumePopupWindow>(popWindow);
                }
            }
            // Shown at 0,0 on the root of the current decor view with no gravity, and only if it
            // is not already showing.
            if (!popWindow.isShowing()) {
                popWindow.showAtLocation(currentActivity.getWindow().getDecorView().getRootView(), Gravity.NO_GRAVITY, 0, 0);
            }
        }
        return popWindow;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setVolumePercent(float percent) {
        if (progressBar != null) {
            progressBar.setMax(100);
            // E.g. 0.47 becomes progress 47 of 100, truncated. Because pending message 0 is
            // removed before a new one is sent, the popup closes 1000 ms after the last call, not
            // the first.
            progressBar.setProgress((long) (100 * percent), 0);
        }
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public static boolean adjustVolume(int keyCode, Window window, PopupWindow.OnDismissListener dismissListener) {
        boolean shouldIntercept = false;
        int adjustType;
        // Only the two volume keys are handled, and any other key returns false so the caller
        // processes it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustType = AudioManager.ADJUST_RAISE;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            adjustType = AudioManager.ADJUST_LOWER;
        } else {
            return false;
        }
        try {
            Activity currentActivity = AppManager.getInstance().getCurrentActivity();
            if (currentActivity != null && window != null) {
                AudioManager audioManager = (AudioManager) currentActivity.getSystemService(Context.AUDIO_SERVICE);
                // FLAG_REMOVE_SOUND_AND_VIBRATE changes the music stream by one step without the
                // system's sound or vibration.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjustType, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                VolumePopupWindow popWindow = showVolume(AudioManager.STREAM_MUSIC);
                // Re-applies hide-navigation, fullscreen and sticky immersive flags to the given
                // window on every volume change, so it stays full screen while the popup shows.
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                window.getDecorView().setSystemUiVisibility(flag);
                if (popWindow != null) {
                    popWindow.setOnDismissListener(dismissListener);
                }
                // Set last, so any exception above leaves it false and the key is not consumed; it
                // is also false when there is no current activity or window.
                shouldIntercept = true;
            }
        } catch (Exception e) {
        }
        return shouldIntercept;
    }

    /**
     * Applies the layout-stable, hide-navigation layout and sticky immersive flags, without the
     * hide and fullscreen flags that adjustVolume adds; an exception, such as one from a null
     * window, is ignored.
     */
    public static void setFullscreenFlags(Window window) {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        try {
            window.getDecorView().setSystemUiVisibility(flag);
        } catch (Exception e) {
        }
    }

    public static VolumePopupWindow showVolume(int streamType) {
        VolumePopupWindow popWindow = showForCurrentActivity();
        if (popWindow == null) {
            return null;
        } else {
            AudioManager audioManager = (AudioManager) popWindow.getContext().getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(streamType);
            int maxVolume = audioManager.getStreamMaxVolume(streamType);
            // Volume as a fraction, e.g. 7 of 15 gives about 0.467, which is shown as 46.
            float current = (float) currentVolume / (float) maxVolume;
            popWindow.setVolumePercent(current);
            return popWindow;
        }
    }
}
