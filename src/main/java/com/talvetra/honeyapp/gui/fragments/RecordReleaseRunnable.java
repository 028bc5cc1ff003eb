/*
 * Shared, stateless Runnable from get() that calls the static
 * RecordFragment.lambda$startRecording$1 and keeps no fragment reference.
 */
package com.talvetra.honeyapp.gui.fragments;

final class RecordReleaseRunnable implements Runnable {

    private static final RecordReleaseRunnable INSTANCE = new RecordReleaseRunnable();

    private RecordReleaseRunnable() {
    }

    public static Runnable get() {
        return INSTANCE;
    }

    @Override
    public void run() {
        RecordFragment.lambda$startRecording$1();
    }
}
