/*
 * Base for location sources that runs a single request over network, GPS or both, and also reads
 * the device's last known fix. request registers provider callbacks through the subclass's
 * requestNetworkUpdates and requestGpsUpdates, collects fixes into per-call lists, and starts a
 * runnable on the LOCATION executor. That runnable waits on a shared lock until a provider
 * callback notifies it or the configured GPS timeout passes. It then reports a result to the
 * caller, preferring the newest GPS fix, cancels both providers and calls update().
 */
package com.drarelio.location.locater;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drarelio.location.LocaterType;
import com.drarelio.location.LocationCallback;
import com.drarelio.location.LocationClient;
import com.drarelio.location.LocationMode;
import com.drarelio.location.LocationOption;
import com.drarelio.location.LocationSource;
import com.drarelio.location.ResultCode;
import com.drarelio.location.device.DeviceChecker;
import com.drarelio.location.device.LocationLogger;
import com.talvetra.framework.utils.thread.ThreadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseLocationClient implements LocationSource {

  protected LocationManager locationManager;
  protected Context context;

  public BaseLocationClient(Context context) {
    this.context = context;
  }

  @Override
  public void request(final Object sender, LocationOption option, final LocationCallback callback) throws Exception {
    if (!DeviceChecker.isLocationAvailable()) {
      // Thrown before any provider is touched, carrying the configured unavailable message.
      throw new com.drarelio.location.exception.LocationException(LocationClient.getConfig().getUnavailableMsg());
    }

    final List<Location> networkList = new CopyOnWriteArrayList<Location>();
    final List<Location> gpsList = new CopyOnWriteArrayList<Location>();
    // Per-call ids derived from the sender, so parallel requests from different senders cancel
    // only their own providers.
    final String gps_provider_id = sender.toString() + LocationMode.GPS;
    final String net_provider_id = sender.toString() + LocationMode.NETWORK;
    // Local to this call; it links the provider callbacks to the waiting runnable below.
    final Object lock = new Object();

    // 请求网络定位
    if (LocationMode.NETWORK == option.getLocationMode()
        || LocationMode.BOTH == option.getLocationMode()) {
      try {
        requestNetworkUpdates(net_provider_id, new LocationCallback() {
          @Override
          public void onLocation(Location loc, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
            long current_time = System.currentTimeMillis();
            networkList.add(loc);
            if (networkList.size() > 0) {
              try {
                // The first network fix ends both providers at once, so at most a few fixes gather
                // before cancellation takes effect.
                cancelProviders(net_provider_id);
                cancelProviders(gps_provider_id);
              } catch (Throwable e) {
                LocationLogger.getInstance().log(e);
              }
              // The notify is posted to the executor rather than run inline, so the provider's
              // callback thread does not block on the lock.
              ThreadManager.getExecutor(ThreadManager.ExecutorType.LOCATION).execute(new Runnable() {
                @Override
                public void run() {
                  synchronized (lock) {
                    lock.notify();
                  }
                }
              });
            }
          }
        });
      } catch (Throwable e) {
        LocationLogger.getInstance().log(e);
      }
    }

    // 请求Gps定位
    if (LocationMode.GPS == option.getLocationMode()
        || LocationMode.BOTH == option.getLocationMode()) {
      try {
        requestGpsUpdates(gps_provider_id, new LocationCallback() {
          @Override
          public void onLocation(Location loc, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
            gpsList.add(loc);
            if (gpsList.size() > 0) {
              try {
                // 如果Gps获取定位坐标，网络也可以关闭了
                cancelProviders(net_provider_id);
                cancelProviders(gps_provider_id);
              } catch (Exception e) {
                // 忽略关闭异常
                LocationLogger.getInstance().log(e);
              }
              // Unlike the network path, the GPS callback notifies from its own thread.
              synchronized (lock) {
                lock.notify();
              }
            }
          }
        });
      } catch (Throwable e) {
        LocationLogger.getInstance().log(e);
      }
    }

    ThreadManager.getExecutor(ThreadManager.ExecutorType.LOCATION).execute(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          // Only the GOOGLE locater type reports correctLocType as false.
          boolean correctLocType = getLocaterType() == LocaterType.GOOGLE ? false : true;
          try {
            // 等待定位结果，最长等到超时
            lock.wait(LocationClient.getConfig().getGpsTimeout());

            // 有定位结果
            if (networkList.size() > 0 || gpsList.size() > 0) {
              Location loc;
              // A GPS fix wins even when a network fix also arrived; within a list, the most
              // recently added entry is used.
              if (gpsList.size() > 0) {
                // 使用Gps坐标
                loc = gpsList.get(gpsList.size() - 1);
              } else {
                // 使用网络坐标
                loc = networkList.get(networkList.size() - 1);
              }
              callback.onLocation(loc, correctLocType, ResultCode.RESULT_CODE_OK, getLocaterType());
            } else {
              // Gps和网络都失败
              callback.onLocation(null, correctLocType, ResultCode.RESULT_CODE_FAILED, getLocaterType());
            }
          } catch (Exception e) {
            LocationLogger.getInstance().log(e);
            // On an exception the caller still gets a failure result with a null location.
            callback.onLocation(null, correctLocType, ResultCode.RESULT_CODE_FAILED, getLocaterType());
          } finally {
            // Runs on every path, so providers are released and update() is called whether the
            // request succeeded, failed or threw.
            cancelProviders(net_provider_id);
            cancelProviders(gps_provider_id);
            update();
          }
        }
      }
    });

  }

  private void cancelProviders(String id) {
    LocationLogger.getInstance().log("Base client cancel " + id);
    // Passes the id with each mode appended to handleResult, covering both suffixes for every id.
    handleResult(id + LocationMode.GPS);
    handleResult(id + LocationMode.NETWORK);
  }

  @Override
  public Location getLocation() {
    Location result = null;
    if (locationManager == null) {
      // Fetched lazily and reused on later calls.
      locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    LocationLogger.getInstance().log("getLastKnowLocation gps location is null? : " + (gpsLocation == null));
    LocationLogger.getInstance().log("getLastKnowLocation network location is null? : " + (networkLocation == null));
    // Both last known fixes missing yields null; exactly one present is returned as is.
    if (gpsLocation == null && networkLocation == null) {
      result = null;
    } else if (gpsLocation != null && networkLocation != null) {
      result = pickBetterLocation(gpsLocation, networkLocation);
    } else if (gpsLocation == null && networkLocation != null) {
      result = networkLocation;
    } else if (gpsLocation != null && networkLocation == null) {
      result = gpsLocation;
    }
    return result;
  }

  /**
   * The newer fix by getTime wins; on a tie the GPS fix is kept. Example: GPS at 1000 ms and
   * network at 2000 ms returns the network fix.
   */
  private Location pickBetterLocation(Location gpsLocation, Location networkLocation) {
    Location targetLocation = gpsLocation;
    if (gpsLocation.getTime() > networkLocation.getTime()) {
      LocationLogger.getInstance().log("getBetterLocation-> gps is better");
      targetLocation = gpsLocation;
    } else if (gpsLocation.getTime() < networkLocation.getTime()) {
      LocationLogger.getInstance().log("getBetterLocation-> network is better");
      targetLocation = networkLocation;
    }
    return targetLocation;
  }


  /**
   * Subclasses supply the provider requests; request passes its string ids as the sender.
   */
  public abstract void requestProvider(Object sender, final LocationCallback callback);

  public abstract void requestGpsUpdates(Object sender, final LocationCallback callback);

  public abstract void requestNetworkUpdates(Object sender, final LocationCallback callback);
}
