/*
 * Turns the location client's last known fix into the string values that request parameters use,
 * and computes distances between coordinates.
 */
package com.talvetra.honeyapp.foundation.location;

import android.location.Location;

import com.drarelio.location.LocationClient;

/**
 * The last known location as the request parameters carry it. Without a location the
 * coordinates read "0".
 */
public class LocationHelper {

    /**
     * Each getter fetches the fix again, so two getters called one after the other may read
     * different fixes.
     */
    private static Location last() {
        return LocationClient.getLastLocation();
    }

    public static boolean isLocationAvailable() {
        return last() != null;
    }

    public static String getLatitude() {
        Location location = last();
        return location != null ? String.valueOf(location.getLatitude()) : "0";
    }

    public static String getLongitude() {
        Location location = last();
        return location != null ? String.valueOf(location.getLongitude()) : "0";
    }

    public static String getAltitude() {
        Location location = last();
        return location != null ? String.valueOf(location.getAltitude()) : "0";
    }

    public static float getAccuracy() {
        Location location = last();
        // Here an accuracy of zero means there was no fix.
        return location != null ? location.getAccuracy() : 0;
    }

    /**
     * Distance in metres between two points.
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // distanceBetween writes the distance into results[0], and bearings after it when the
        // array is longer; a single slot receives only the distance.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
