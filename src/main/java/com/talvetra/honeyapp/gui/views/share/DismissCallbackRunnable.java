/*
 * Wraps a dismiss callback for TimelineVideoShareView: running it first calls releaseShare on the
 * view, then the wrapped listener, so the listener only runs after the release returns.
 */
package com.talvetra.honeyapp.gui.views.share;

final class DismissCallbackRunnable implements Runnable {

    private final TimelineVideoShareView view;
    private final Runnable listener;

    private DismissCallbackRunnable(TimelineVideoShareView view, Runnable listener) {
        this.view = view;
        this.listener = listener;
    }

    public static Runnable create(TimelineVideoShareView view, Runnable runnable) {
        return new DismissCallbackRunnable(view, runnable);
    }

    @Override
    public void run() {
        view.releaseShare();

        listener.run();
    }
}
