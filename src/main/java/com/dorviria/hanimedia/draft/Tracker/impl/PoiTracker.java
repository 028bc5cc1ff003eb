/*
 * Tracker record carrying a position string and a date string, each with a plain getter and
 * setter; getTrackerClassName reports the runtime class, so a subclass reports its own name.
 */
package com.dorviria.hanimedia.draft.Tracker.impl;

public class PoiTracker extends ViewAnimationTracker {

    private String position;
    private String dateStr;

    @Override
    protected String getTrackerClassName() {
        return getClass().getName();
    }

    @Override
    public String getTrackerType() {
        return "PoiTracker";
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
