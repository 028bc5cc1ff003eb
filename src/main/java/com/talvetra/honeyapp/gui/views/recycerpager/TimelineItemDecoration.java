package com.talvetra.honeyapp.gui.views.recycerpager;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The divider between the video cards of a timeline.
 */
public class TimelineItemDecoration extends DividerItemDecoration {

    public TimelineItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
