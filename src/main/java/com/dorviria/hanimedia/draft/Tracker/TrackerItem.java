/*
 * Pairs a timestamp with an optional AbsTrackerData payload and a per-track position that
 * TrackerInfo.putTrackerItem fills in.
 */
package com.dorviria.hanimedia.draft.Tracker;

import java.io.Serializable;

/**
 * Sorted by timestamp through TrackerInfo's comparator.
 */
public class TrackerItem implements Serializable {

    public int index;//在同一个时间戳如果有多个item区分位置

    /**
     * Leaves trackerData null, so callers of getTrackerData must allow for it.
     */
    public TrackerItem(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public TrackerItem(AbsTrackerData trackerData, long timeStamp) {
        this.trackerData = trackerData;
        this.timeStamp = timeStamp;
    }


    private long timeStamp;//时间戳

    public AbsTrackerData getTrackerData() {
        return trackerData;
    }

    public void setTrackerData(AbsTrackerData trackerData) {
        this.trackerData = trackerData;
    }

    private AbsTrackerData trackerData;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
