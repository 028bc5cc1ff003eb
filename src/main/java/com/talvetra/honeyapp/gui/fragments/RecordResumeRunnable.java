/*
 * Runnable bound to one RecordFragment that calls resumeRecording when run, on whichever thread
 * executes or receives the posted runnable.
 */
package com.talvetra.honeyapp.gui.fragments;

final class RecordResumeRunnable implements Runnable {

    private final RecordFragment fragment;

    private RecordResumeRunnable(RecordFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(RecordFragment fragment) {
        return new RecordResumeRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.resumeRecording();
    }
}
