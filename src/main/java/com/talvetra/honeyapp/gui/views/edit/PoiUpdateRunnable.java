/*
 * Wraps one deferred call to HoneyVideoPOIView.updateUI. The view, the boolean and the
 * PoiPresenter.PoiDisplayInfo are captured when the object is built, so the call can be handed to
 * anything that accepts a Runnable.
 */
package com.talvetra.honeyapp.gui.views.edit;

import com.talvetra.honeyapp.gui.poi.PoiPresenter;

final class PoiUpdateRunnable implements Runnable {
    private final boolean flag;
    private final PoiPresenter.PoiDisplayInfo callback;
    private final HoneyVideoPOIView view;


    private PoiUpdateRunnable(HoneyVideoPOIView view, boolean flag, PoiPresenter.PoiDisplayInfo info) {
        this.view = view;
        this.flag = flag;
        this.callback = info;
    }


    /**
     * Each call builds a new instance and returns it only as a plain Runnable.
     */
    public static Runnable create(HoneyVideoPOIView view, boolean flag, PoiPresenter.PoiDisplayInfo info) {
        return new PoiUpdateRunnable(view, flag, info);
    }


    @Override
    public void run() {
        view.updateUI(flag, callback);
    }
}
