package com.talvetra.honeyapp.gui.fragments;

/**
 * Runnable bound to one POIDialogFragment. Each run calls access$13700 on it, so repeated runs
 * repeat the call.
 */
final class POIDialogDelayTask implements Runnable {

    private final POIDialogFragment fragment;

    private POIDialogDelayTask(POIDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Create a Runnable.
     *
     * @param fragment the target fragment
     * @return the Runnable.
     */
    public static Runnable create(POIDialogFragment fragment) {
        return new POIDialogDelayTask(fragment);
    }

    @Override
    public void run() {
        POIDialogFragment.access$13700(fragment);
    }
}
