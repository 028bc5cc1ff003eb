// Stand-in for the Baidu location SDK (not served by any registry): fixes come from the Android
// LocationManager (GPS and/or network as the option's mode asks), as Baidu's own positioning
// cannot be had; coordinates are not converted to the option's coordinate type.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Requests Android updates, on the main looper, from the providers the mode and GPS flag allow,
 * and relays each fix to every listener; a scan span under 1000 ms stops after the first fix, and
 * if no provider accepts a request, listeners get one TypeCriteriaException fix at once and the
 * client stays stopped.
 */
public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            dispatch(BDLocation.from(location));
            if (option.scanSpan < 1000) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.locationMode != LocationClientOption.LocationMode.Battery_Saving && option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        boolean requested = false;
        for (String provider : providers()) {
            try {
                if (manager != null && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, androidListener,
                            Looper.getMainLooper());
                    requested = true;
                }
            } catch (RuntimeException e) {
                // no permission or no such provider: tried with the next one
            }
        }
        if (!requested) {
            started = false;
            dispatch(new BDLocation(BDLocation.TypeCriteriaException));
        }
    }

    public void stop() {
        started = false;
        if (manager != null) {
            manager.removeUpdates(androidListener);
        }
    }

    public BDLocation getLastKnownLocation() {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location l = manager == null ? null : manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // no permission for this provider
            }
        }
        return best == null ? null : BDLocation.from(best);
    }

    private void dispatch(BDLocation location) {
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(location);
        }
    }
}
