/*
 * Infers when the soft keyboard opens and closes from the window's visible display height, checked
 * on each global layout pass of the activity's decor view. attach must come before any callback
 * because it sets decorView. detach unregisters and nulls the listener, and a later attach
 * restores it from attachedListener.
 */
package com.talvetra.honeyapp.gui.views.comment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardWatcher {
    private Activity activity;
    private View decorView;
    int lastVisibleHeight;
    private SoftKeyboardListener listener;
    private final SoftKeyboardListener attachedListener;

    public interface SoftKeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.height();

            // The first pass only records a baseline height, and that baseline is kept across
            // detach and attach.
            if (lastVisibleHeight == 0) {
                lastVisibleHeight = visibleHeight;
                return;
            } else if (lastVisibleHeight == visibleHeight) {
                return;
            }
            // a change of more than 200px in visible height counts as the keyboard opening or closing
            if (lastVisibleHeight - visibleHeight > 200) {
                if (listener != null) {
                    // Example: a drop from 1920 to 1100 reports shown with a keyboard height of
                    // 820. The new baseline then makes a later return to 1920 report hidden with
                    // 820.
                    listener.onKeyboardShown(lastVisibleHeight - visibleHeight);
                }
                lastVisibleHeight = visibleHeight;
                return;
            }
            // A rise of more than 200 reports hidden. Any change of 200 or less falls through both
            // checks and leaves the baseline where it was, so small shifts add up against the
            // older height.
            if (visibleHeight - lastVisibleHeight > 200) {
                if (listener != null) {
                    listener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
                }
                lastVisibleHeight = visibleHeight;
                return;
            }
        }
    };

    public SoftKeyboardWatcher(Activity activity, SoftKeyboardListener listener) {
        this.listener = listener;
        this.attachedListener = listener;
        this.activity = activity;
    }

    public void attach() {
        decorView = activity.getWindow().getDecorView();
        listener = attachedListener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void detach() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        listener = null;
        decorView = null;
    }
}
