/*
 * Adapts a TimelineShareDialogFragment to a Runnable whose run dismisses that fragment; the
 * fragment uses it as its share view's dismiss listener.
 */
package com.talvetra.honeyapp.gui.views.share;

final class DismissRunnable implements Runnable {

    private final TimelineShareDialogFragment fragment;

    private DismissRunnable(TimelineShareDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(TimelineShareDialogFragment fragment) {
        return new DismissRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.dismiss();
    }
}
