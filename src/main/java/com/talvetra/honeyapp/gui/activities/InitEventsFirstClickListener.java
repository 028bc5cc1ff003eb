/*
 * Click listener tied to one VideoControllerActivity. Each click passes that activity and the
 * clicked view to VideoControllerActivity._lambda$initEvents$2, and create() makes a new instance
 * on every call.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

final class InitEventsFirstClickListener implements View.OnClickListener {
    private final VideoControllerActivity activity;

    private InitEventsFirstClickListener(VideoControllerActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VideoControllerActivity activity) {
        return new InitEventsFirstClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        VideoControllerActivity._lambda$initEvents$2(this.activity, view);
    }
}
