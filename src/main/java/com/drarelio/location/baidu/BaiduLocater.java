/*
 * Provides location updates through the Baidu location SDK, with one Baidu LocationClient per
 * caller task wrapped in a BaiduClientHolder. Each request method sets GPS use, GCJ-02
 * coordinates, a 5000 ms scan span and a mode. It then registers a BaiduLocationListener that
 * shares the holder, so a teardown can mark the holder cancelled and any later callback
 * unregisters and stops its own client. Fixes with an accepted location type go to the caller's
 * callback as Android Location objects, and every non-null result has its type recorded.
 * getLocation separately reads the SDK's last known fix without starting updates.
 */
package com.drarelio.location.baidu;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drarelio.location.LocaterType;
import com.drarelio.location.LocationCallback;
import com.drarelio.location.LocationMode;
import com.drarelio.location.ResultCode;
import com.drarelio.location.device.LocationLogger;
import com.drarelio.location.locater.BaseLocationClient;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaiduLocater extends BaseLocationClient {
    /**
     * Coordinate system names for setCoorType. The request methods use only GCJ-02, so reported
     * latitude and longitude are in that offset system rather than raw WGS-84.
     */
    public static final String COORD_TYPE_BD09 = "bd09";
    public static final String COORD_TYPE_BD09LL = "bd09ll";
    public static final String COORD_TYPE_GCJ02 = "gcj02";
    /**
     * Location types that onReceiveLocation treats as successful fixes. Any other type is only
     * logged and recorded.
     */
    public static final int LOC_TYPE_GPS = 61;
    public static final int LOC_TYPE_NETWORK = 161;
    public static final int LOC_TYPE_OFFLINE = 66;
    /**
     * Passed to setScanSpan, so a started client reports about every 5000 ms until stopped.
     */
    public static final int SCAN_SPAN_MS = 5000;

    /**
     * Both maps are keyed by taskId and are filled together. clients holds the holder rather than
     * the bare client, so the cancelled flag can be shared with the listener.
     */
    private Map<Object, BaiduClientHolder> clients = new ConcurrentHashMap();
    private Map<Object, BDLocationListener> listeners = new ConcurrentHashMap();

    public BaiduLocater(Context ctx) {
        super(ctx);
    }

    @Override
    public void requestProvider(Object taskId, LocationCallback callback) {
        LocationLogger.getInstance().debug("[BaiduClient]getLocationByBoth called in " + getClass().getSimpleName());

        LocationClientOption option;
        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType(COORD_TYPE_GCJ02);
        option.setScanSpan(SCAN_SPAN_MS);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIgnoreKillProcess(true);

        // The options are set before the listener is registered and start is called, so the very
        // first request already uses them.
        LocationClient baiduLocationClient = new LocationClient(this.context);
        baiduLocationClient.setLocOption(option);

        BaiduClientHolder holder;
        holder = new BaiduClientHolder();
        holder.client = baiduLocationClient;
        // The listener below keeps a reference to this same holder, so marking the stored holder
        // cancelled also silences the listener. A repeated taskId replaces the earlier holder and
        // listener in the maps.
        this.clients.put(taskId, holder);
        BaiduLocationListener baiduClient;
        baiduClient = new BaiduLocationListener(holder, LocationMode.BOTH, callback);
        baiduLocationClient.registerLocationListener(baiduClient);
        this.listeners.put(taskId, baiduClient);
        baiduLocationClient.start();
    }

    @Override
    public void requestGpsUpdates(Object taskId, LocationCallback callback) {

        LocationLogger.getInstance().debug("[BaiduClient]getLocationByGPS called in " + getClass().getSimpleName());

        LocationClientOption option;
        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType(COORD_TYPE_GCJ02);
        option.setScanSpan(SCAN_SPAN_MS);
        // Same as requestProvider, but in Device_Sensors mode, with GPS open and the listener
        // tagged with LocationMode.GPS.
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        option.setIgnoreKillProcess(true);

        LocationClient baiduLocationClient = new LocationClient(this.context);
        baiduLocationClient.setLocOption(option);

        BaiduClientHolder holder;
        holder = new BaiduClientHolder();
        holder.client = baiduLocationClient;
        this.clients.put(taskId, holder);
        BaiduLocationListener baiduClient;
        baiduClient = new BaiduLocationListener(holder, LocationMode.GPS, callback);
        baiduLocationClient.registerLocationListener(baiduClient);
        this.listeners.put(taskId, baiduClient);
        baiduLocationClient.start();
    }

    @Override
    public void requestNetworkUpdates(Object taskId, LocationCallback callback) {

        LocationLogger.getInstance().debug("[BaiduClient]getLocationByNetwork called in " + getClass().getSimpleName());

        LocationClientOption option;
        option = new LocationClientOption();
        // GPS is closed and Battery_Saving is chosen, so this task locates without GPS.
        option.setOpenGps(false);
        option.setCoorType(COORD_TYPE_GCJ02);
        option.setScanSpan(SCAN_SPAN_MS);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setIgnoreKillProcess(true);

        LocationClient baiduLocationClient = new LocationClient(this.context);
        baiduLocationClient.setLocOption(option);

        BaiduClientHolder holder;
        holder = new BaiduClientHolder();
        holder.client = baiduLocationClient;
        this.clients.put(taskId, holder);
        BaiduLocationListener baiduClient;
        baiduClient = new BaiduLocationListener(holder, LocationMode.NETWORK, callback);
        baiduLocationClient.registerLocationListener(baiduClient);
        this.listeners.put(taskId, baiduClient);
        baiduLocationClient.start();
    }

    @Override
    public void handleResult(Object taskId) {
        // A null key would make ConcurrentHashMap.remove throw, so it is rejected first.
        if (taskId == null)
            return;

        BaiduClientHolder baiduClient = this.clients.remove(taskId);
        if (baiduClient == null) {
            return;
        }

        try {
            // The flag is set before unregistering, so any callback that still arrives for this
            // holder returns without delivering a fix.
            baiduClient.cancelled = true;
            if (this.listeners.get(taskId) != null) {
                baiduClient.client.unRegisterLocationListener(this.listeners.get(taskId));
                this.listeners.remove(taskId);
            }
            // The client is stopped whether or not a listener was recorded. Failures are logged
            // and swallowed.
            baiduClient.client.stop();
            return;
        } catch (Throwable e) {
            LocationLogger.getInstance().error(e);
        }
        return;

    }

    @Override
    public void update() {
        Iterator it = this.clients.entrySet().iterator();


        while (it.hasNext()) {
            Map.Entry<Object, BaiduClientHolder> entry = (Map.Entry) it.next();
            if (entry == null)
                continue;
            // Every holder is marked cancelled before its client is stopped, so late callbacks
            // from any task return early.
            entry.getValue().cancelled = true;
            LocationClient client = entry.getValue().client;

            try {
                if (this.listeners.get(entry.getKey()) != null) {
                    client.unRegisterLocationListener(this.listeners.get(entry.getKey()));
                }
                client.stop();
            } catch (Throwable e2) {
                LocationLogger.getInstance().error(e2);
            }
        }
        // Both maps are cleared after the loop, so later handleResult calls for these tasks return
        // at the holder lookup.
        this.clients.clear();
        this.listeners.clear();
    }

    @Override
    public Location getLocation() {
        // A new client is built only to read the SDK's cached fix; nothing is started. null is
        // returned when the SDK has no last known location.
        LocationClient client = new LocationClient(this.context);

        BDLocation bl = client.getLastKnownLocation();
        if (bl != null) {
            double lat = bl.getLatitude();
            double lng = bl.getLongitude();
            Location loc = new Location(LocationManager.NETWORK_PROVIDER);
            loc.setLatitude(lat);
            loc.setLongitude(lng);
            // The Baidu radius becomes the Location accuracy, matching how onReceiveLocation maps
            // a fix.
            loc.setAccuracy(bl.getRadius());
            loc.setAltitude(bl.getAltitude());
            return loc;
        }
        return null;
    }

    /**
     * Forwards Baidu fixes to one task's callback. The callback may be null, in which case results
     * are only logged and recorded.
     */
    static class BaiduLocationListener implements BDLocationListener {
        BaiduClientHolder holder;
        LocationCallback callback;
        LocationMode mode;

        public BaiduLocationListener(BaiduClientHolder client, LocationMode locationMode, LocationCallback callback) {
            this.holder = client;
            this.callback = callback;
            this.mode = locationMode;
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // A cancelled holder means the task was torn down. The listener unregisters itself and
            // stops the client again, then returns without reporting or recording anything. A null
            // holder skips this check.
            if (holder != null && holder.cancelled) {

                try {
                    holder.client.unRegisterLocationListener(this);
                    holder.client.stop();
                    return;
                } catch (Throwable e) {
                    LocationLogger.getInstance().error(e);
                    return;
                }
            }

            if (bdLocation != null) {
                LocationLogger.getInstance().debug("[BaiduClient]onReceiveLocation baidu receive a location errcode: " + bdLocation.getLocType());
            } else {
                LocationLogger.getInstance().warn("[BaiduClient]onReceiveLocation , baiduLoc is null ");
            }
            // Only types 61, 161 and 66 count as success. For example, a type-161 fix becomes a
            // Location carrying its radius as accuracy, while any other type skips the callback.
            if (bdLocation != null && (bdLocation.getLocType() == LOC_TYPE_GPS
                    || bdLocation.getLocType() == LOC_TYPE_NETWORK
                    || bdLocation.getLocType() == LOC_TYPE_OFFLINE)) {
                LocationLogger.getInstance().debug("[BaiduClient]onReceiveLocation baidu gps location succeed: "
                        + bdLocation.getLatitude() +
                        ", " + bdLocation.getLongitude() +
                        ", " + bdLocation.getRadius() +
                        ", " + bdLocation.getLocType());
                // Every accepted fix is tagged with the GPS provider, including network and
                // offline fixes.
                Location loc = new Location(LocationManager.GPS_PROVIDER);
                loc.setLatitude(bdLocation.getLatitude());
                loc.setLongitude(bdLocation.getLongitude());
                loc.setAccuracy(bdLocation.getRadius());
                loc.setAltitude(bdLocation.getAltitude());
                if (callback != null)
                    callback.onLocation(loc, true, ResultCode.RESULT_CODE_OK, LocaterType.BAIDU);
            }

            // The raw location type is recorded under the Baidu code for every non-null result,
            // successful or not. The fully qualified name is needed because this file's
            // LocationClient import is the Baidu SDK class.
            if (bdLocation != null)
                com.drarelio.location.LocationClient.getConfig().getEventLogger().setRange(LocaterType.BAIDU.getCode(), bdLocation.getLocType());

        }


    }

    /**
     * Per-task state shared by the map entry and the listener: the SDK client, and a flag that
     * teardown sets to true and nothing clears.
     */
    static class BaiduClientHolder {

        LocationClient client = null;

        boolean cancelled = false;

    }

    @Override
    public LocaterType getLocaterType() {

        return LocaterType.BAIDU;
    }
}
