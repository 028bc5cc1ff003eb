/*
 * Static helpers for coordinates: range checks on raw values and on Location objects, a GPS
 * provider check through a lazily cached LocationManager, distance in meters and as a kilometre
 * string, and a mainland test built from rectangles. The mainland test joins four private
 * latitude/longitude boxes and subtracts the Taiwan box first. distanceText builds on
 * distanceMeters and takes its fallback strings from LocationClient's config.
 */
package com.drarelio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drarelio.location.device.AppUtils;

import java.text.DecimalFormat;

public class GeoUtils {
  /**
   * 坐标是否有效：经纬度非零且不能超出超出范围
   */
  public static boolean isValidCoordinate(double latitude, double longitude) {
    // Only the exact pair (0, 0) is rejected here, so (0, 10) passes this step; the range checks
    // that follow are inclusive, so 90 and -180 are valid but 90.0001 is not.
    boolean valid = latitude != 0 || longitude != 0;
    valid = valid && !(latitude < -90);
    valid = valid && !(latitude > 90);
    valid = valid && !(longitude < -180);
    valid = valid && !(longitude > 180);
    return valid;
  }

  /**
   * 检查位置是否有效：
   * 经纬度非零且不能超出超出范围,
   */
  public static boolean isValidLocation(Location loc) {
    // A null Location yields false; a non-null one is judged only by its coordinates.
    boolean catchable = false;
    if (loc != null) {
      double lat = loc.getLatitude();
      double lon = loc.getLongitude();
      return isValidCoordinate(lat, lon);
    }
    return catchable;
  }

  private static LocationManager locationManager;

  public static boolean isGpsEnabled() {
    // The manager is fetched once from the app context and kept in a static field for later calls.
    if (locationManager == null)
      locationManager = (LocationManager) AppUtils.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    return gpsEnabled;
  }

  public static float distanceMeters(double lat1, double lng1, double lat2, double lng2) {
    float[] dis = new float[1];
    // distanceBetween writes the metre distance into the first array slot; one slot is enough
    // because only distance is read.
    Location.distanceBetween(lat1, lng1, lat2, lng2, dis);
    return dis[0];
  }

  public static String distanceText(double lat1, double lng1, double lat2, double lng2) {
    String distanceText;
    float distance = distanceMeters(lat1, lng1, lat2, lng2);
    // The two negative values are matched to the configured unknown and hide texts instead of
    // being formatted.
    if (distance == -1) {
      distanceText = LocationClient.getConfig().getDistanceUnknownText();
    } else if (distance == -2) {
      distanceText = LocationClient.getConfig().getHideText();
    } else {
      // Example: 1234 m becomes 1.234 km, formatted as "1.23km"; 150000 m becomes 150 km,
      // formatted as "150km".
      float kilo = distance / 1000;
      String kmString = formatDistance(kilo) + "km";
      distanceText = kmString;
    }
    return distanceText;
  }

  private static String formatDistance(float kilometers) {
    DecimalFormat df;
    // At 100 km and above whole kilometres are shown; below that, two decimals.
    if (kilometers >= 100) {
      df = new DecimalFormat("0");
    } else {
      df = new DecimalFormat("0.00");
    }
    // The absolute value is formatted, so a negative input never produces a minus sign.
    return df.format(Math.abs(kilometers));
  }

  private static boolean isInNortheastChina(double lat, double lon) {
    boolean result = false;
    if (lat >= 38.754083 && lat <= 53.722717) {
      if (lon >= 115.488281 && lon <= 135.878906) {
        result = true;
      }
    }
    return result;
  }

  private static boolean isInInnerMongoliaRegion(double lat, double lon) {
    boolean result = false;
    if (lat >= 38.548165 && lat <= 43.229195) {
      if (lon >= 96.262207 && lon <= 115.620117) {
        result = true;
      }
    }
    return result;
  }

  private static boolean isInSouthernChina(double lat, double lon) {
    boolean result = false;
    if (lat >= 18.064924 && lat <= 39.673370) {
      if (lon >= 96.723633 && lon <= 123.046875) {
        result = true;
      }
    }
    return result;
  }

  private static boolean isInXinjiangRegion(double lat, double lon) {
    boolean result = false;
    if (lat >= 27.527758 && lat <= 49.439557) {
      if (lon >= 73.469696 && lon <= 96.899414) {
        result = true;
      }
    }
    return result;
  }

  private static boolean isInTaiwanRegion(double lat, double lon) {
    boolean result = false;
    if (lat >= 21.749296 && lat <= 25.363882) {
      if (lon >= 119.998169 && lon <= 122.288818) {
        result = true;
      }
    }
    return result;
  }

  public static boolean isInMainlandChina(double lat, double lon) {
    boolean result = false;
    // The Taiwan box overlaps the southern box, so it is checked first: (22.5, 121.0) falls in
    // both and yields false.
    if (!isInTaiwanRegion(lat, lon) &&
        (isInSouthernChina(lat, lon) || isInInnerMongoliaRegion(lat, lon)
            || isInNortheastChina(lat, lon) || isInXinjiangRegion(lat, lon))) {
      result = true;
    }
    return result;
  }
}
