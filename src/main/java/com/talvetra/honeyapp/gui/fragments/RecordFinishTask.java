package com.talvetra.honeyapp.gui.fragments;

/**
 * Runnable bound to one RecordFragment$19 at creation. Each run calls access$7600 on that same
 * object.
 */
final class RecordFinishTask implements Runnable {

    private final RecordFragment$19 fragment;

    private RecordFinishTask(RecordFragment$19 fragment) {
        this.fragment = fragment;
    }

    /**
     * Create a Runnable.
     *
     * @param fragment the object to call back
     * @return a Runnable.
     */
    public static Runnable create(RecordFragment$19 fragment) {
        return new RecordFinishTask(fragment);
    }

    @Override
    public void run() {
        RecordFragment$19.access$7600(fragment);
    }

}
