/*
 * Turns the preview helper's play and pause callbacks into UI updates on the
 * VideoControllerActivity, reached through the surface listener that created it. Each callback is
 * posted with runOnUiThread, so the views are changed on the main thread whichever thread the
 * helper calls from. Play and pause mirror each other: action buttons, the edit progress bar, the
 * seek bar's paused state and the clip-play icon when the subtitle panel is active.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.media.PreviewHelper;
import com.talvetra.mdlog.MDLog;

class PreviewPlayStateListener implements PreviewHelper.PlayStateListener {
    final PreviewSurfaceListener surfaceListener;

    PreviewPlayStateListener(final PreviewSurfaceListener listener) {
        this.surfaceListener = listener;
    }

    @Override
    public void onPlay() {
        // Hides the action buttons during playback; pause shows them again.
        surfaceListener.activity.runOnUiThread(() -> {
            MDLog.i("mediaProcessTextureView", "prepare_onplay");
            surfaceListener.activity.hiddenActionsBtn();
            // The progress bar only advances in edit mode.
            if (surfaceListener.activity.isEdit) {
                surfaceListener.activity.mProgressBar.startProgress();
            }
            surfaceListener.activity.mSeekBar.setPaused(false);
            if (surfaceListener.activity.mNewSubtitleFragment != null
                    && surfaceListener.activity.mNewSubtitleFragment.isViewActive()) {
                // The clip-play button shows the stop icon only while the subtitle panel is
                // active.
                surfaceListener.activity.mEditClipPlay.setImageResource(R.drawable.honey_icon_edit_clip_stop);
            } else {
                MDLog.i("zhangsan", "step --- 1");
            }
        });
    }

    @Override
    public void onPause() {
        surfaceListener.activity.runOnUiThread(() -> {
            surfaceListener.activity.showActionsBtn();
            if (surfaceListener.activity.isEdit) {
                surfaceListener.activity.mProgressBar.pauseProgress();
            }
            surfaceListener.activity.mSeekBar.setPaused(true);
            if (surfaceListener.activity.mNewSubtitleFragment != null
                    && surfaceListener.activity.mNewSubtitleFragment.isViewActive()) {
                // What the panel put off while the player played runs now.
                surfaceListener.activity.mNewSubtitleFragment.applyPendingAction();
                // Restores the play icon after the deferred action has run.
                surfaceListener.activity.mEditClipPlay.setImageResource(R.drawable.honey_icon_edit_clip_play);
            } else {
                MDLog.i("zhangsan", "step --- 2");
            }
        });

    }


}
