/*
 * Runnable bound to one RecordFragment that calls pauseRecording when run, on whichever thread
 * executes or receives the posted runnable.
 */
package com.talvetra.honeyapp.gui.fragments;

final class RecordPauseRunnable implements Runnable {

    private final RecordFragment fragment;

    private RecordPauseRunnable(RecordFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(RecordFragment fragment) {
        return new RecordPauseRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.pauseRecording();
    }
}
