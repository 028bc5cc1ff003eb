/*
 * Abstract callback whose subclasses implement onTimeChanged to react to a new time.
 */
package com.dorviria.hanimedia.listener;

import com.dorviria.hanimedia.draft.Tracker.TrackerInfo;

public abstract class TimeRangeListener {
    private TrackerInfo.TrackerRange range;

    public abstract void onTimeChanged(long time);
}
