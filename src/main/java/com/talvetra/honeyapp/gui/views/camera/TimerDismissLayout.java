/*
 * Shows itself, then hides to INVISIBLE after a delay, using one Handler message that each show or
 * schedule call replaces. Every visibility change routes through setVisibility, so setting VISIBLE
 * restarts the five-second timer and any other value cancels a pending dismiss.
 */
package com.talvetra.honeyapp.gui.views.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TimerDismissLayout extends FrameLayout {
    private static final int MSG_DISMISS = 0;
    public static final int DISMISS_DELAY_MS = 5 * 1000;

    /**
     * The Handler binds to the thread that builds the view, and its message only hides the layout.
     */
    private Handler dismissHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TimerDismissLayout.this.setVisibility(INVISIBLE);
            return false;
        }
    });

    public TimerDismissLayout(@NonNull Context context) {
        super(context);
    }

    public TimerDismissLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerDismissLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        // This calls super directly, since this class's setVisibility would call show again and
        // loop.
        super.setVisibility(VISIBLE);
        scheduleDismiss(DISMISS_DELAY_MS);
    }

    public void scheduleDismiss(int ms) {
        // Removing a pending message first restarts the timer instead of stacking dismissals:
        // scheduleDismiss(1000) right after show() hides the layout one second later.
        dismissHandler.removeMessages(MSG_DISMISS);
        dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS, ms);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            show();
        } else {
            dismissHandler.removeMessages(MSG_DISMISS);
            super.setVisibility(visibility);
        }
    }
}
