/*
 * Runnable bound to one RecordFragment that calls stopRecordingQuietly when run, on whichever
 * thread executes or receives the posted runnable.
 */
package com.talvetra.honeyapp.gui.fragments;

final class RecordTimerRunnable implements Runnable {

    private final RecordFragment fragment;

    private RecordTimerRunnable(RecordFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(RecordFragment fragment) {
        return new RecordTimerRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.stopRecordingQuietly();
    }
}
