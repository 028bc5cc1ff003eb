/*
 * Shared Runnable with no state. Each run calls the static RecordFragment$19.access$8000 with no
 * arguments, so every run behaves the same.
 */
package com.talvetra.honeyapp.gui.fragments;

final class RecordResetTask implements Runnable {

    private final static RecordResetTask INSTANCE = new RecordResetTask();

    private RecordResetTask() {
    }

    /**
     * Return the Runnable instance.
     *
     * @return the Runnable
     */
    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        RecordFragment$19.access$8000();
    }
}
