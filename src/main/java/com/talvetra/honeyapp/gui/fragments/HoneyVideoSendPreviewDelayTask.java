package com.talvetra.honeyapp.gui.fragments;

/**
 * Runnable bound to one HoneyVideoSendPreviewFragment$1. Running it more than once calls
 * access$6500 again each time.
 */
final class HoneyVideoSendPreviewDelayTask implements Runnable {

    private final HoneyVideoSendPreviewFragment$1 fragment;

    private HoneyVideoSendPreviewDelayTask(HoneyVideoSendPreviewFragment$1 fragment) {
        this.fragment = fragment;
    }

    /**
     * Create a Runnable.
     *
     * @param fragment the object to call back
     * @return a Runnable.
     */
    public static Runnable create(HoneyVideoSendPreviewFragment$1 fragment) {
        return new HoneyVideoSendPreviewDelayTask(fragment);
    }


    @Override
    public void run() {
        HoneyVideoSendPreviewFragment$1.access$6500(fragment);
    }
}
