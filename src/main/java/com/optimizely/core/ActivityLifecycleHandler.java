/*
 * Routes Android activity lifecycle callbacks into the SDK's editor, view-tracking and events
 * pieces. Create replays previewed settings during a preview restart, resume and pause bracket
 * each visible activity with foreground tracking and session handling, and destroy drops view
 * tracking for the tracked activity. While the SDK state is RESTARTING, resume skips view goals,
 * root view tracking and event resumption, and pause skips session scheduling and flushing.
 * Activities picked out by isPreviewActivity bypass nearly all of this, but still set and clear
 * the app-in-foreground flag.
 */
package com.optimizely.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.EditorBridge;
import com.optimizely.Optimizely;
import com.optimizely.OptlyIoService;
import com.optimizely.RunningMode;
import com.optimizely.ViewModule;

/**
 * Helper class that handles Activity life cycle events.
 */
@TargetApi(14)
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private boolean isFirstResume = true;
    @NonNull private final Optimizely optimizely;
    @Nullable private final EditorBridge editorModule;
    @Nullable private final ViewModule viewModule;

    public ActivityLifecycleHandler(@NonNull Optimizely optimizely, @Nullable EditorBridge editorModule,
                                    @Nullable ViewModule viewModule) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
        this.viewModule = viewModule;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        if (isPreviewActivity(activity)) {
            // Preview activities are ignored
            return;
        }

        // All three must hold: an editor exists, the SDK is restarting, and it is running in
        // preview mode.
        if (editorModule != null &&
                Optimizely.getState() == Optimizely.SdkState.RESTARTING &&
                Optimizely.getRunningMode() == RunningMode.PREVIEW) {
            // May be null when the package has no launcher activity, in which case nothing is
            // replayed.
            Intent launchIntent = getLaunchIntent(activity);

            // Only replay previewed changes for the entry point activity.
            if (matchesLaunchIntent(launchIntent, activity)) {
                editorModule.replayPreviewSettings();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        //LifecycleHandler isn't interested in this event.
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Set before the preview check, so preview activities also mark the app as foreground.
        Optimizely.setAppInForeground(true);

        if (isPreviewActivity(activity)) {
            // Preview activities are ignored
            return;
        }

        if (viewModule != null) {
            viewModule.setForegroundActivity(activity);
        }

        // A restart skips goals, tracking and events, yet the editor below is still notified.
        if (Optimizely.getState() != Optimizely.SdkState.RESTARTING) {
            // Handle viewgoals
            if (viewModule != null) {
                viewModule.handleViewGoal(activity.getClass().getSimpleName());
            }

            // Track the current root view for visual experiments
            if (optimizely.isVisualExperimentsEnabled()) {
                if (viewModule != null) {
                    // History is cleared before the new root view is recorded for this activity.
                    viewModule.resetViewChangeHistory();
                    viewModule.updateCurrentRootView(activity);
                }

                if (optimizely.isEditMode() && (editorModule != null) && (viewModule != null)) {
                    // Sends the root view that was just recorded for this activity.
                    viewModule.sendViewHierarchy(viewModule.getCurrentRootView(), optimizely, viewModule, editorModule);
                }
            }

            optimizely.getEventsManager().onResume();
        }

        if (editorModule != null) {
            editorModule.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isPreviewActivity(activity)) {
            // Preview activities are ignored
            Optimizely.setAppInForeground(false);
            return;
        }

        if(Optimizely.getState() != Optimizely.SdkState.RESTARTING) {
            Intent nextEventIntent = optimizely.getEventsManager().createSessionIntent();
            Intent flushIntent = OptlyIoService.getFlushEventsIntent(optimizely.getContext());
            // Session end is only scheduled when the events manager returns an intent; pending
            // data is flushed either way.
            if(nextEventIntent != null) {
                optimizely.getEventsManager().scheduleSessionEnd(nextEventIntent, flushIntent);
            }
            optimizely.flushPendingData();
        }

        // Clean up Editor
        if (editorModule != null) {
            editorModule.onActivityPaused(activity);
        }

        if (viewModule != null) {
            viewModule.setForegroundActivity(null);
        }
        // Cleared last, after the editor and view module have handled the pause.
        Optimizely.setAppInForeground(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // LifeCycleHandler isn't interested in this event.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // LifeCycleHandler isn't interested in this event.
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        releaseActivity(activity);
    }

    private boolean isPreviewActivity(@NonNull Activity activity) {
        // Matched by simple class name only, so a class with one of these names in any package is
        // treated as a preview activity.
        return activity.getClass().getSimpleName().equals("PreviewExpsActivity") ||
                activity.getClass().getSimpleName().equals("PreviewVarsActivity") ||
                activity.getClass().getSimpleName().equals("PreviewLogActivity") ||
                activity.getClass().getSimpleName().equals("EditInfoActivity");
    }

    @Nullable
    private Intent getLaunchIntent(@NonNull Activity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.getLaunchIntentForPackage(activity.getPackageName());
    }

    private boolean matchesLaunchIntent(@Nullable Intent intent, @NonNull Activity activity) {
        // Compares the launcher component's class name with the activity's fully qualified class
        // name; a null intent yields false.
        return ( intent!=null && intent.getComponent().getClassName().equals(activity.getClass().getName()) );
    }

    private void releaseActivity(@NonNull Activity activity) {
        // The equality check means destroying a background activity leaves the tracking of the
        // current foreground activity untouched.
        if (viewModule != null && activity.equals(viewModule.getForegroundActivity())) {
            // If we're currently tracking this activity, release it.
            viewModule.updateCurrentRootView(null);
            viewModule.setForegroundActivity(null);
        }
    }
}
