/*
 * Pairs a VideoControllerActivity with one EditProject, so that run() calls
 * VideoControllerActivity._lambda$prepare$11 with both on whichever thread executes it.
 */
package com.talvetra.honeyapp.gui.activities;

import com.talvetra.moment.mediautils.model.EditProject;

final class PrepareRunnable implements Runnable {
    private final VideoControllerActivity activity;
    /**
     * Captured at creation; run() passes this same reference no matter when it executes.
     */
    private final EditProject source;

    private PrepareRunnable(VideoControllerActivity activity, EditProject source) {
        this.activity = activity;
        this.source = source;
    }

    public static Runnable create(VideoControllerActivity activity, EditProject source) {
        return new PrepareRunnable(activity, source);
    }

    @Override
    public void run() {
        VideoControllerActivity._lambda$prepare$11(this.activity, this.source);
    }
}
