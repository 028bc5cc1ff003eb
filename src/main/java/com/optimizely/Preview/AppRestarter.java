/*
 * Restarts the host app from the calling thread's message queue. If PreviewManager holds a restart
 * PendingIntent, it stops the SDK, sets a one-shot alarm 200 ms ahead to fire that intent, and
 * kills its own process. If there is no restart intent, it starts the package's launch activity in
 * a fresh task.
 */
package com.optimizely.Preview;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;

import com.optimizely.OptimizelyEditorModule;
import com.optimizely.Optimizely;

/**
 * Encapsulates the logic to restart our app.
 */
public class AppRestarter {

    private final Optimizely optimizely;
    private final OptimizelyEditorModule editorModule;
    private final String component;

    /**
     * component is used only as the log tag for the AlarmManager failure message.
     */
    public AppRestarter(@NonNull Optimizely optimizely, @NonNull OptimizelyEditorModule editorModule, String component) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
        this.component = component;
    }

    @TargetApi(11)
    public void restartApp() {
        // new Handler() binds to the calling thread's Looper, so restartApp must be called on a
        // thread that has one; the restart runs on a later pass of that queue, not inside the
        // caller.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                PendingIntent pi = editorModule.getPreviewManager().getRestartIntent();
                if (pi != null) {
                    AlarmManager mgr = (AlarmManager) optimizely.getContext().getSystemService(Context.ALARM_SERVICE);
                    if (mgr != null) {
                        // We have a restart intent -- use it
                        optimizely.stop();
                        // RTC measures wall-clock time and does not wake the device; the SDK is
                        // stopped before the process is killed.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pi);
                        Process.killProcess(Process.myPid());
                    } else {
                        optimizely.log(true, component, "AlarmManager is null, couldn't schedule app restart");
                        // With no AlarmManager the method returns without trying the
                        // launch-activity fallback, so no restart happens.
                        return;
                    }
                }

                Intent i = optimizely.getContext().getPackageManager()
                        .getLaunchIntentForPackage(optimizely.getContext().getPackageName());
                // A package with no launch activity yields null here, and then nothing is started.
                if (i != null) {
                    // NEW_TASK is required to start an activity from a non-activity context.
                    // CLEAR_TASK only works together with it and removes the existing task's
                    // activities; it needs API 11, which matches @TargetApi(11).
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    optimizely.getContext().startActivity(i);
                }
            }
        });
    }

}
