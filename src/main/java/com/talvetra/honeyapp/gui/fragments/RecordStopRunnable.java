/*
 * Runnable bound to one RecordFragment that calls its lambda$startRecording$0 when run; each
 * create call returns a new wrapper for the given fragment.
 */
package com.talvetra.honeyapp.gui.fragments;

final class RecordStopRunnable implements Runnable {

    private final RecordFragment fragment;

    private RecordStopRunnable(RecordFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(RecordFragment fragment) {
        return new RecordStopRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.lambda$startRecording$0();
    }
}
