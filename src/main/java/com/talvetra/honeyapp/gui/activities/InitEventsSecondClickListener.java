/*
 * Click listener tied to one VideoControllerActivity. Each click passes that activity and the
 * clicked view to VideoControllerActivity._lambda$initEvents$4, and create() makes a new instance
 * on every call.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

final class InitEventsSecondClickListener implements View.OnClickListener {
    private final VideoControllerActivity activity;

    private InitEventsSecondClickListener(VideoControllerActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VideoControllerActivity activity) {
        return new InitEventsSecondClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        VideoControllerActivity._lambda$initEvents$4(this.activity, view);
    }
}
