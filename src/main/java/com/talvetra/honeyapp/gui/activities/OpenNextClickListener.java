/*
 * Stateless click listener kept as one shared instance. Each click passes only the clicked view to
 * VideoControllerActivity._lambda$openBtnNext$7, with no activity reference.
 */
package com.talvetra.honeyapp.gui.activities;

import android.view.View;

final class OpenNextClickListener implements View.OnClickListener {
    private static final OpenNextClickListener INSTANCE = new OpenNextClickListener();

    private OpenNextClickListener() {
    }

    public static View.OnClickListener instance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        VideoControllerActivity._lambda$openBtnNext$7(view);
    }
}
