/*
 * Feeds fixes from the platform LocationManager into a LocationCallback. Each request creates a
 * ProviderListener, stores it in a concurrent map keyed by the caller's lock object, and registers
 * it for GPS or network updates with no minimum time or distance. Registering again under the same
 * lock first unregisters the listener it replaces, so at most one listener per lock stays
 * registered; handleResult drops one lock's listener and update drops them all. Each received fix
 * goes to the callback and then records a range value chosen by the listener's mode.
 */
package com.drarelio.location.google;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.drarelio.location.LocaterType;
import com.drarelio.location.LocationCallback;
import com.drarelio.location.LocationClient;
import com.drarelio.location.LocationMode;
import com.drarelio.location.ResultCode;
import com.drarelio.location.device.LocationLogger;
import com.drarelio.location.locater.BaseLocationClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定位工具类 android 代码定位
 */
public class GoogleLocationProvider extends BaseLocationClient {

    /**
     * Maps each lock object to its active listener; a ConcurrentHashMap, so update() can iterate
     * without ConcurrentModificationException while other calls change entries.
     */
    private Map<Object, ProviderListener> listeners = new ConcurrentHashMap<Object, GoogleLocationProvider.ProviderListener>();

    public GoogleLocationProvider(Context context) {
        super(context);
        // Assigns the inherited locationManager that every request and cleanup method below uses.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void requestProvider(Object lock, LocationCallback locationCallback) {
        LocationLogger.getInstance().log("[GoogleClient]" + "getLocationByBoth called in " + this.getClass().getSimpleName());
        // A request for both providers is served by the network provider alone.
        requestNetworkUpdates(lock, locationCallback);
    }

    /**
     * 非阻塞调用 使用此种方法需要注意 用户必须保证该方法被调用的上下文线程将 locationManager 视图中进行,可以通过在Handler 中进行， looper 中 只要
     * 其被调用的上下文已经启动 looper 即可,否则很可能出现找不到调度入口就终止的问题
     *
     */
    @Override
    public void requestGpsUpdates(Object lock, LocationCallback locationCallback) {
        LocationLogger.getInstance().log("[GoogleClient]" + "getLocationByGPS called in " + this.getClass().getSimpleName());
        ProviderListener listener = new ProviderListener(locationCallback, LocationMode.GPS);
        // put returns the listener previously stored for this lock, which is unregistered before
        // the new one is registered.
        removePrevious(listeners.put(lock, listener));
        // Zero minimum time and distance ask for every update the provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
    }

    /**
     * 非阻塞调用 使用此种方法需要注意 用户必须保证该方法被调用的上下文线程将 locationManager 视图中进行,可以通过在Handler 中进行， looper 中 只要
     * 其被调用的上下文已经启动 looper 即可,否则很可能出现找不到调度入口就终止的问题
     *
     */
    @Override
    public void requestNetworkUpdates(Object lock, LocationCallback locationCallback) {
        LocationLogger.getInstance().log(
                "[GoogleClient]" + "getLocationByNetwork called in " + this.getClass().getSimpleName());
        ProviderListener listener = new ProviderListener(locationCallback, LocationMode.NETWORK);
        removePrevious(listeners.put(lock, listener));
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
    }

    private void removePrevious(ProviderListener previous) {
        if (previous != null) {
            try {
                locationManager.removeUpdates(previous);
            } catch (Throwable e) {
                LocationLogger.getInstance().log(e);
            }
        }
    }

    @Override
    public void handleResult(Object lock) {
        // A null lock or a missing manager makes this a no-op.
        if (lock == null) {
            return;
        }
        if (locationManager == null) {
            return;
        }
        ProviderListener listener = listeners.get(lock);
        if (listener != null) {
            try {
                // Unregisters first; a failure is only logged and the map entry is still removed.
                locationManager.removeUpdates(listener);
            } catch (Throwable e) {
                LocationLogger.getInstance().log(e);
            }
            listeners.remove(lock);
        }
    }

    @Override
    public void update() {
        // Unregisters each stored listener, logging failures without stopping the loop, then
        // empties the map.
        if (locationManager != null) {
            for (Map.Entry<Object, ProviderListener> entry : listeners.entrySet()) {
                if (entry == null) {
                    continue;
                }
                ProviderListener listener = entry.getValue();
                if (listener != null) {
                    try {
                        locationManager.removeUpdates(listener);
                    } catch (Throwable e) {
                        LocationLogger.getInstance().log(e);
                    }
                }
            }
            listeners.clear();
        }
    }

    /**
     * 定位监听
     */
    static class ProviderListener implements LocationListener {

        private LocationCallback callback;
        /**
         * Decides the range value recorded for each fix this listener receives.
         */
        private LocationMode mode;

        public ProviderListener(LocationCallback callbacklistener, LocationMode locationMode) {
            callback = callbacklistener;
            mode = locationMode;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                try {
                    LocationLogger.getInstance().log(
                            "[GoogleClient]" + "google receive a location: " + location.getLatitude() + ","
                                    + location.getLongitude() + "," + location.getAccuracy() + "provider: "
                                    + location.getProvider());
                    // Each non-null fix is passed with false as the second argument and
                    // RESULT_CODE_OK; exceptions from the callback or the event logger are logged,
                    // not rethrown.
                    callback.onLocation(location, false, ResultCode.RESULT_CODE_OK, LocaterType.GOOGLE);
                    // Recorded after the callback under the GOOGLE code: 1 for GPS mode, 0 for
                    // NETWORK mode.
                    LocationClient.getConfig().getEventLogger()
                            .setRange(LocaterType.GOOGLE.getCode(), LocationMode.NETWORK != mode ? 1 : 0);
                } catch (Throwable e) {
                    LocationLogger.getInstance().log(e);
                }
            }
        }

        /**
         * Provider enable, disable and status changes are ignored; only fixes are forwarded.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    @Override
    public LocaterType getLocaterType() {
        return LocaterType.GOOGLE;
    }
}
