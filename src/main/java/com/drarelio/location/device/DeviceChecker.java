package com.drarelio.location.device;

import android.content.Context;
import android.location.LocationManager;

public class DeviceChecker {
    /** True when the GPS or the network location provider is switched on. */
    public static boolean isLocationAvailable() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
