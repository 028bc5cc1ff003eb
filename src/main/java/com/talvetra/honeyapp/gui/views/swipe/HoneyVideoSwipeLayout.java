/*
 * Has no touch handling of its own: a FrameLayout whose three constructors only forward their
 * arguments, so children are measured and laid out as in any FrameLayout.
 */
package com.talvetra.honeyapp.gui.views.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the local video grid on the album page.
 */
public class HoneyVideoSwipeLayout extends FrameLayout {

    public HoneyVideoSwipeLayout(Context context) {
        super(context);
    }

    public HoneyVideoSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoneyVideoSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
