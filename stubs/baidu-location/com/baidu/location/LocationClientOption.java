// Stand-in for the Baidu location SDK (not served by any registry): request settings.
package com.baidu.location;

/**
 * Holds request settings; LocationClient reads only mode, GPS flag and scan span.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Device_Sensors, Battery_Saving
    }

    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;
    boolean ignoreKillProcess = true;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
