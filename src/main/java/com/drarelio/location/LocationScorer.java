/*
 * Scores a location against the current coordinates and accuracy as an integer; may throw.
 */
package com.drarelio.location;

import android.location.Location;

public interface LocationScorer {
    int score(Location location, double currLatitude, double currLongitude, float currAccuracy, int firstSuppress) throws Exception;
}
