package com.talvetra.honeyapp.gui.views.edit;

import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Drags the children of one view group (the timeline's controllers, the trim handles) with the
 * support library's ViewDragHelper; the parent hands it its touch events and the callback says which
 * child may move and where.
 */
public class DragHelper {

    /** What the parent decides about a drag: ViewDragHelper's callback. */
    public abstract static class DragCallback extends ViewDragHelper.Callback {
    }

    private final ViewDragHelper helper;

    private DragHelper(ViewDragHelper helper) {
        this.helper = helper;
    }

    public static DragHelper create(ViewGroup parent, float sensitivity, DragCallback callback) {
        return new DragHelper(ViewDragHelper.create(parent, sensitivity, callback));
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public int getViewDragState() {
        return helper.getViewDragState();
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }
}
