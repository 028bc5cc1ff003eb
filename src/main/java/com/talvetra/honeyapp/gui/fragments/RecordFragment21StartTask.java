package com.talvetra.honeyapp.gui.fragments;

/**
 * Bound to one RecordFragment$21. Each create call returns a new task, so separate tasks share
 * nothing.
 */
final class RecordFragment21StartTask implements Runnable {

    private final RecordFragment$21 fragment;

    private RecordFragment21StartTask(RecordFragment$21 fragment) {
        this.fragment = fragment;
    }

    /**
     * Create a Runnable.
     *
     * @param fragment the object to call back
     * @return a Runnable.
     */
    public static Runnable create(RecordFragment$21 fragment) {
        return new RecordFragment21StartTask(fragment);
    }

    @Override
    public void run() {
        RecordFragment$21.access$6500(fragment);
    }

}
