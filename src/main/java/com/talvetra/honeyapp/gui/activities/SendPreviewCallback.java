/*
 * Adapts a VideoControllerActivity to HoneyVideoSendPreviewFragment's ModeListener. Each
 * onModeChanged call passes that activity and the new PreviewMode to
 * VideoControllerActivity._lambda$openBtnNext$8, which makes the activity the single receiver of
 * mode changes from this listener.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.honeyapp.gui.fragments.HoneyVideoSendPreviewFragment;

final class SendPreviewCallback implements HoneyVideoSendPreviewFragment.ModeListener {
    private final VideoControllerActivity activity;

    private SendPreviewCallback(VideoControllerActivity activity) {
        this.activity = activity;
    }

    public static HoneyVideoSendPreviewFragment.ModeListener create(VideoControllerActivity activity) {
        return new SendPreviewCallback(activity);
    }

    @Override
    public void onModeChanged(HoneyVideoSendPreviewFragment.ModeListener.PreviewMode previewMode) {
        VideoControllerActivity._lambda$openBtnNext$8(this.activity, previewMode);
    }
}
