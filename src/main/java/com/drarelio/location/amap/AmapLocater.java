/*
 * Provides location updates through the AMap SDK, with one AMapLocationClient per caller task.
 * Each of the three request methods builds a client in its own AMapLocationMode and attaches a
 * fresh listener that wraps the caller's callback. It stores both in the two maps under the same
 * taskId, then starts continuous locating. Fixes reach the callback through AmapLocationListener
 * as Android Location objects, and each success or failure is also recorded through the shared
 * event logger. A started task keeps running until handleResult tears down its client or update
 * tears down all of them.
 */
package com.drarelio.location.amap;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.drarelio.location.LocaterType;
import com.drarelio.location.LocationCallback;
import com.drarelio.location.LocationClient;
import com.drarelio.location.ResultCode;
import com.drarelio.location.device.LocationLogger;
import com.drarelio.location.locater.BaseLocationClient;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 高德定位实现
 */
public class AmapLocater extends BaseLocationClient {
    public static final int MAX_CLIENTS = 10;
    /**
     * Passed to setInterval for continuous locating: 3 * 1000 = 3000 ms between requested fixes,
     * until the client is stopped.
     */
    public static final int INTERVAL_MS = 3 * 1000;

    /**
     * Both maps are keyed by the same taskId and are filled together by the request methods.
     * handleResult and update expect to find a task's listener under the key of its client.
     * Iteration over a ConcurrentHashMap in update does not fail if another thread adds a task
     * meanwhile.
     */
    private Map<Object, AMapLocationClient> clients = new ConcurrentHashMap<>();
    private Map<Object, AMapLocationListener> listeners = new ConcurrentHashMap<>();

    public AmapLocater(Context ctx) {
        super(ctx);
    }

    @Override
    public void requestProvider(Object taskId, LocationCallback callback) {
        LocationLogger.getInstance().debug("[AMAP]getLocationByBoth called in AmapLocater");
        // Requests continuous locating in the mixed high-accuracy mode. A repeated taskId replaces
        // the stored client and listener, so handleResult and update can then reach only the
        // newest client for that id.
        AMapLocationClient gdLocationClient = new AMapLocationClient(this.context);
        AmapLocationListener gdClient = new AmapLocationListener(callback);
        gdLocationClient.setLocationListener(gdClient);
        // The client and listener are registered in the maps before startLocation, so a teardown
        // call can find them as soon as fixes may arrive.
        this.clients.put(taskId, gdLocationClient);
        this.listeners.put(taskId, gdClient);

        AMapLocationClientOption option;
        option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(false);
        // setOnceLocation(false) keeps the client reporting every INTERVAL_MS instead of stopping
        // after one fix. setMockEnable(false) asks the SDK not to accept mock locations.
        option.setOnceLocation(false);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(INTERVAL_MS);
        gdLocationClient.setLocationOption(option);
        gdLocationClient.startLocation();

    }

    @Override
    public void requestGpsUpdates(Object taskId, LocationCallback callback) {

        LocationLogger.getInstance().debug("[AMAP]getLocationByGPS called in AmapLocater");
        // Same setup as requestProvider, but in Device_Sensors mode, which locates from the
        // device's own sensors.
        AMapLocationClient gdLocationClient = new AMapLocationClient(this.context);
        AmapLocationListener gdClient = new AmapLocationListener(callback);
        gdLocationClient.setLocationListener(gdClient);
        this.clients.put(taskId, gdLocationClient);
        this.listeners.put(taskId, gdClient);

        AMapLocationClientOption option;
        option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        option.setNeedAddress(false);
        option.setOnceLocation(false);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(INTERVAL_MS);
        gdLocationClient.setLocationOption(option);
        gdLocationClient.startLocation();
    }

    @Override
    public void requestNetworkUpdates(Object taskId, LocationCallback callback) {

        LocationLogger.getInstance().debug("[AMAP]getLocationByNetwork called in AmapLocater");
        // Same setup as requestProvider, but in Battery_Saving mode, the SDK's low-power mode that
        // does not use the device sensors.
        AMapLocationClient gdLocationClient = new AMapLocationClient(this.context);
        AmapLocationListener gdClient = new AmapLocationListener(callback);
        gdLocationClient.setLocationListener(gdClient);
        this.clients.put(taskId, gdLocationClient);
        this.listeners.put(taskId, gdClient);

        AMapLocationClientOption option;
        option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setNeedAddress(false);
        option.setOnceLocation(false);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(INTERVAL_MS);
        gdLocationClient.setLocationOption(option);
        gdLocationClient.startLocation();
    }

    @Override
    public void handleResult(Object taskId) {

        // A ConcurrentHashMap cannot take a null key, so a null taskId is rejected before remove
        // would throw.
        if (taskId == null) {
            return;
        }

        // The client is removed first, so a second call for the same task finds nothing and
        // returns. Teardown therefore runs at most once per stored client.
        AMapLocationClient client = this.clients.remove(taskId);
        if (client == null) {
            return;
        }

        try {
            // The client is stopped and destroyed only when its listener is still recorded.
            // Otherwise the removed client is left untouched and only a warning is logged.
            if (this.listeners.get(taskId) != null) {
                client.unRegisterLocationListener(this.listeners.get(taskId));
                this.listeners.remove(taskId);
                client.stopLocation();
                client.onDestroy();
            } else {
                LocationLogger.getInstance().warn("[AMAP]warning: AmapLocater cancelAllListener not cancel " + taskId);
            }
        } catch (Throwable e2) {
            LocationLogger.getInstance().error(e2);
        }
    }

    @Override
    public void update() {
        // Unlike handleResult, each client here is stopped and destroyed even when no listener is
        // recorded for its key.
        Iterator iterator = this.clients.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Object, AMapLocationClient> entry = (Map.Entry) iterator.next();
            if (entry == null) {
                continue;
            }

            AMapLocationClient client = entry.getValue();
            if (client == null) {
                LocationLogger.getInstance().warn("[AMAP]warning: AmapLocater cancelAllListener not cancel All");
                continue;
            }

            try {
                if (this.listeners.get(entry.getKey()) != null) {
                    client.unRegisterLocationListener(this.listeners.get(entry.getKey()));
                }
                client.stopLocation();
                client.onDestroy();
            } catch (Throwable e2) {
                LocationLogger.getInstance().error(e2);
            }

        }
        // Both maps are cleared after the loop, so later handleResult calls for these tasks return
        // at the client lookup.
        this.clients.clear();
        this.listeners.clear();
    }

    @Override
    public LocaterType getLocaterType() {
        return LocaterType.AMAP;
    }

    /**
     * Adapts AMap callbacks to LocationCallback. The callback may be null; then a successful fix
     * is only logged and recorded, not delivered.
     */
    static class AmapLocationListener implements AMapLocationListener {
        private LocationCallback callback;

        public AmapLocationListener(LocationCallback callbacklistener) {
            this.callback = callbacklistener;
        }
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A failure records -1 under the AMap code, then either -10 for a null fix or the SDK
            // error under AMap code + 1000. For example, error 12 records (code, -1) and
            // (code + 1000, 12).
            if (aMapLocation == null || aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                LocationLogger.getInstance().debug("[AMAP]onReceiveLocation amap locate failed");
                LocationClient.getConfig().getEventLogger().setRange(LocaterType.AMAP.getCode(), -1);
                if (aMapLocation == null)
                    LocationClient.getConfig().getEventLogger().setRange(LocaterType.AMAP.getCode(), -10);
                else
                    LocationClient.getConfig().getEventLogger().setRange(LocaterType.AMAP.getCode() + 1000, aMapLocation.getErrorCode());
                return;
            } else {
                LocationLogger.getInstance().debug("[AMAP]onReceiveLocation Amap locate success " +

                        aMapLocation.getLatitude() + ", " +
                        aMapLocation.getLongitude() + ", " + aMapLocation.getAccuracy());

                // The fix is repackaged as an Android Location tagged with the network provider,
                // whatever mode produced it. Only latitude, longitude, accuracy and altitude are
                // copied.
                Location loc = new Location(LocationManager.NETWORK_PROVIDER);
                loc.setLatitude(aMapLocation.getLatitude());
                loc.setLongitude(aMapLocation.getLongitude());
                loc.setAccuracy(aMapLocation.getAccuracy());
                loc.setAltitude(aMapLocation.getAltitude());
                if (this.callback != null) {
                    ResultCode resultCode = ResultCode.RESULT_CODE_OK;
                    // isFromMockProvider is consulted only on API 18 (JELLY_BEAN_MR2) and up, so
                    // on older devices a fix is always reported with RESULT_CODE_OK.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (aMapLocation.isFromMockProvider()) {
                            resultCode = ResultCode.RESULT_CODE_MONI_LOCATIONSET;
                        }
                    }
                    callback.onLocation(loc, true, resultCode, LocaterType.AMAP);
                }
                // On success the AMap location type is recorded under the plain AMap code, the
                // same key under which failures record -1.
                LocationClient.getConfig().getEventLogger().setRange(LocaterType.AMAP.getCode(), aMapLocation.getLocationType());
            }

        }

    }
}
