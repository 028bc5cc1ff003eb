/*
 * Runnable bound to one RecordFragment.Task13 that calls its lambda$run$0 when run; create returns
 * a new wrapper on each call, each holding its own target.
 */
package com.talvetra.honeyapp.gui.fragments;

final class RecordFragment13Runnable implements Runnable {

    private final RecordFragment.Task13 fragment;

    private RecordFragment13Runnable(RecordFragment.Task13 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(RecordFragment.Task13 fragment) {
        return new RecordFragment13Runnable(fragment);
    }

    @Override
    public void run() {
        fragment.lambda$run$0();
    }
}
