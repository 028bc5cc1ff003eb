package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Hands touches in a wider strip around a thin view (the clip progress line) to that view. The
 * strip moves with the view: setOffset shifts it from where it was made.
 */
public class HitAreaDelegate extends TouchDelegate {
    private final Rect baseArea;
    private final Rect area = new Rect();
    private final View delegateView;
    private boolean targeted;

    public HitAreaDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        this.baseArea = new Rect(bounds);
        this.area.set(bounds);
        this.delegateView = delegateView;
    }

    public void setOffset(int dx, int dy) {
        area.set(baseArea);
        area.offset(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean send;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                targeted = area.contains(x, y);
                send = targeted;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                send = targeted;
                targeted = false;
                break;
            default:
                send = targeted;
                break;
        }
        if (!send) {
            return false;
        }
        // The view gets the touch in its own coordinates.
        event.offsetLocation(-(delegateView.getLeft() + delegateView.getTranslationX()), -delegateView.getTop());
        return delegateView.dispatchTouchEvent(event);
    }
}
