/*
 * A list row that scrolls sideways to reveal a delete label and then snaps to either fully open or
 * fully closed. On the first measure it looks up the delete label, and each changed layout resets
 * the row to closed and records the label's width. Touches go to HorizontalScrollView until
 * release or cancel, when autoSettle picks the end position by comparing the scroll offset with
 * half that width. The opened flag records the last target chosen and keeps open and close from
 * starting a scroll twice.
 */
package com.talvetra.honeyapp.gui.views.settingcontent;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class BlockListItemView extends HorizontalScrollView {

    /**
     * Width of the delete label in pixels, which is also the scroll offset of the open state; it
     * stays 0 until the first changed layout, so open and autoSettle scroll nowhere before then.
     */
    int deleteWidth;
    boolean opened;
    TextView deleteView;
    /**
     * Set after the first lookup so findViewById runs only once, even if that lookup found
     * nothing.
     */
    boolean deleteViewFound;

    public BlockListItemView(Context context) {
        this(context, null);
    }

    public BlockListItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!deleteViewFound) {
            deleteView = (TextView)findViewById(R.id.item_delete_txt);
            deleteViewFound = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only when the bounds change: the row jumps back to closed and re-reads the label width,
        // since a new width moves both the open offset and the snap threshold.
        if (changed) {
            scrollTo(0, 0);
            deleteWidth = deleteView.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean ret = true;

        switch (action) {
            // Release and cancel are not passed to the superclass, so no fling starts; the row
            // snaps instead and the event is reported as consumed.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                autoSettle();
                break;

            default:
                ret = super.onTouchEvent(ev);
                break;
        }


        return ret;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // Snaps fully open or closed depending on how far the delete button is revealed.
    public void autoSettle() {
        // Threshold is half the label width with integer division: a width of 121 gives 60, so a
        // scroll of 60 opens the row to 121 and 59 closes it to 0.
        if (getScrollX() >= deleteWidth / 2) {
            smoothScrollTo(deleteWidth, 0);
            opened = true;
        } else {
            smoothScrollTo(0, 0);
            opened = false;
        }
    }

    /**
     * Does nothing when the flag already says open; otherwise scrolls by the full label width.
     */
    public void open() {
        if (!opened) {
            smoothScrollTo(deleteWidth, 0);
            opened = true;
        }
    }

    public void close() {
        if (opened) {
            smoothScrollTo(0, 0);
            opened = false;
        }
    }

    public boolean isOpened() {
        return opened;
    }
}
