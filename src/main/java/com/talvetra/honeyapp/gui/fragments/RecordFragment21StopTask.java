package com.talvetra.honeyapp.gui.fragments;

/**
 * Counterpart of RecordFragment21StartTask on the same type. Its run calls access$7600 instead of
 * access$6500.
 */
final class RecordFragment21StopTask implements Runnable {

    private final RecordFragment$21 fragment;

    private RecordFragment21StopTask(RecordFragment$21 fragment) {
        this.fragment = fragment;
    }

    /**
     * Create a Runnable.
     *
     * @param fragment the object to call back
     * @return a Runnable.
     */
    public static Runnable create(RecordFragment$21 fragment) {
        return new RecordFragment21StopTask(fragment);
    }

    @Override
    public void run() {
        RecordFragment$21.access$7600(fragment);
    }

}
