// Stand-in for the Baidu location SDK (not served by any registry): one fix and its kind.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Built only from an Android Location or an error type; any non-GPS provider counts as a network
 * fix, and fields never change.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float radius;
    private final int locType;

    BDLocation(int locType) {
        this(0, 0, 0, 0, locType);
    }

    BDLocation(double latitude, double longitude, double altitude, float radius, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.radius = radius;
        this.locType = locType;
    }

    static BDLocation from(Location l) {
        int type = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        return new BDLocation(l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getAccuracy(), type);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }
}
