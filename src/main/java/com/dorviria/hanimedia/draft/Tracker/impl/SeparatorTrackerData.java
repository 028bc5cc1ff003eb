/*
 * Marker tracker whose separatorType is "start" or "end" when built from a boolean; the
 * no-argument constructor leaves it null, and setSeparatorType accepts any string.
 */
package com.dorviria.hanimedia.draft.Tracker.impl;

public class SeparatorTrackerData extends ViewAnimationTracker {

    private String separatorType;

    private static final String TYPE_START = "start";
    private static final String TYPE_END = "end";

    public SeparatorTrackerData() {
    }

    public SeparatorTrackerData(boolean isStart) {
        separatorType = isStart ? TYPE_START : TYPE_END;
    }

    @Override
    protected String getTrackerClassName() {
        return SeparatorTrackerData.class.getName();
    }

    public String getSeparatorType() {
        return separatorType;
    }

    public void setSeparatorType(String type) {
        separatorType = type;
    }
}
