/*
 * A FrameLayout whose three constructors each call init, covering creation from code and from XML
 * with or without a default style attribute. Because init is empty, the view behaves as a plain
 * FrameLayout.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TimelineToolBar extends FrameLayout {

    public TimelineToolBar(@NonNull Context context) {
        super(context);
        init();
    }

    public TimelineToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineToolBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Setup hook that each constructor runs, so any work added here applies to every way the view
     * is created.
     */
    private void init() {

    }
}
