package com.talvetra.honeyapp.gui.activities;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.TimeRangeView;

/**
 * Supplies TimeRangeView with a whole time for one VideoControllerActivity. getWholeTime returns
 * VideoControllerActivity._lambda$initEvents$3(activity) and asks again on every call, with no
 * caching.
 */
final class TimeRangeProvider implements TimeRangeView.WholeTimeProvider {
    private final VideoControllerActivity activity;

    private TimeRangeProvider(VideoControllerActivity activity) {
        this.activity = activity;
    }

    public static TimeRangeView.WholeTimeProvider create(VideoControllerActivity activity) {
        return new TimeRangeProvider(activity);
    }

    @Override
    public int getWholeTime() {
        return VideoControllerActivity._lambda$initEvents$3(this.activity);
    }
}
