/*
 * Adapts an ArRecycler to the ArEventListener interface; each onArEvent call goes straight to the
 * recycler's handleArEvent, and the adapter keeps no state of its own.
 */
package com.talvetra.honeyapp.gui.views.camera;

final class ArCallbackForwarder implements ArRecycler.ArEventListener {

    private final ArRecycler recycler;

    private ArCallbackForwarder(ArRecycler recycler) {
        this.recycler = recycler;

    }

    public static ArRecycler.ArEventListener create(ArRecycler arRecycler) {

        return new ArCallbackForwarder(arRecycler);
    }

    @Override
    public void onArEvent() {
        recycler.handleArEvent();
    }
}
