/*
 * Holds a GPS fix in public longitude, latitude, altitude and speed fields, and reports its own
 * class name through getTrackerClassName.
 */
package com.dorviria.hanimedia.draft.Tracker.impl;

import com.dorviria.hanimedia.draft.Tracker.AbsTrackerData;

public class GPSData extends AbsTrackerData {

    public double longitude;
    public double latitude;
    public double altitude;
    public float speed;

    @Override
    protected String getTrackerClassName() {
        return GPSData.class.getName();
    }

    @Override
    public String getTrackerType() {
        return null;
    }
}
