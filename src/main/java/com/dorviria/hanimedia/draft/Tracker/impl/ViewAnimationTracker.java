/*
 * Base for view-animation trackers; subclasses report TRACKER_TYPE unless they override
 * getTrackerType.
 */
package com.dorviria.hanimedia.draft.Tracker.impl;

import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;

public abstract class ViewAnimationTracker extends AbsTrackerData {

    public static final String TRACKER_TYPE = "ViewAnimationTracker";

    @Override
    public String getTrackerType() {
        return TRACKER_TYPE;
    }
}
