/*
 * A LinearLayout that logs the action code of every touch event reaching dispatchTouchEvent, and
 * otherwise behaves exactly like its superclass.
 */
package com.talvetra.honeyapp.gui.views.edit.rangebar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talvetra.framework.utils.TaggedLogger;

/**
 * 这个先不要用吧
 */
@Deprecated
public class RecycleLinearLayout extends LinearLayout {

    TaggedLogger logger = new TaggedLogger(this);

    public RecycleLinearLayout(Context context) {
        super(context);
    }

    public RecycleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecycleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        logger.log("tmz: recycle = " + ev.getAction());
        // Returns the superclass result unchanged, so child views receive and handle touches
        // exactly as before; only the log line is added.
        return super.dispatchTouchEvent(ev);
    }
}
