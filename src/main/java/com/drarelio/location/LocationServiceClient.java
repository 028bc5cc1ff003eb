/*
 * Process-wide singleton that starts and stops LService, passes a delayed location to registered
 * callbacks, and reads one barometric altitude per registration. Builder must set the context
 * before any start call, since startService and stopService do nothing while it is null, and build
 * pushes the option and context into LocationClient's config. serviceRunning records whether a
 * start intent went out and gates each public start and stop method. scheduleLocationTask keeps at
 * most one pending delivery and restarts its 60-second delay on each call.
 */
package com.drarelio.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.annotation.NonNull;

import com.drarelio.location.device.AppContext;
import com.drarelio.location.services.LService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationServiceClient {

  /**
   * Volatile so the double-checked locking in getInstance never publishes a half-built object.
   */
  private static volatile LocationServiceClient instance;

  private Context context;

  /**
   * Keyed by tag; registering the same tag again replaces the earlier callback.
   */
  private Map<String, LocationCallback> callbacks =
      Collections.synchronizedMap(new HashMap<String, LocationCallback>());

  private Timer timer = new Timer();

  private DelayedLocationTask pendingTask;

  private LocationOption option = new LocationOption();

  private AtomicBoolean serviceRunning = new AtomicBoolean(false);

  private LocationUpdater clientRouter;

  /**
   * Defaults fed into the config by Builder.build: all locater types, network mode.
   */
  private LocationServiceClient() {
    option.setLocaterType(LocaterType.ALL);
    option.setLocationMode(LocationMode.NETWORK);
    clientRouter = new LocationUpdater();
  }

  public static LocationServiceClient getInstance() {
    if (instance == null) {
      synchronized (LocationServiceClient.class) {
        if (instance == null) {
          instance = new LocationServiceClient();
        }
      }
    }
    return instance;
  }

  /**
   * Acts on the static instance rather than this, then clears it so the next getInstance builds a
   * fresh client.
   */
  public void destroy() {
    synchronized (LocationServiceClient.class) {
      if (instance != null) {
        instance.stopServiceIfRunning();
        instance.timer.cancel();
        if (instance.sensorManager != null && instance.pressureListener != null) {
          instance.sensorManager.unregisterListener(instance.pressureListener);
        }
        instance = null;
      }
    }
  }

  public void startServiceIfIdle() {
    if (!serviceRunning.get()) {
      startService();
    }
  }

  public void stopServiceIfRunning() {
    if (serviceRunning.get()) {
      stopService();
    }
  }

  /**
   * Sends the start intent again only when the service is already marked running; an idle service
   * stays idle.
   */
  public void resumeService() {
    if (serviceRunning.get()) {
      startService();
    }
  }


  public void pauseService() {
    if (serviceRunning.get()) {
      stopService();
    }
  }

  /**
   * A thrown exception is swallowed and leaves serviceRunning unchanged.
   */
  private void startService() {
    try {
      if (context != null) {
        context.startService(new Intent(context, LService.class));
        serviceRunning.set(true);
      }
    } catch (Exception e) {
    }
  }

  private void stopService() {
    try {
      if (context != null) {
        context.stopService(new Intent(context, LService.class));
        serviceRunning.set(false);
      }
    } catch (Throwable e) {
    }
  }

  public void scheduleLocationTask(Location location) {
    cancelPendingTask();
    pendingTask = new DelayedLocationTask(location);
    // A new location always cancels the earlier pending one, so only the latest location is
    // delivered, 60 seconds after the last call.
    timer.schedule(pendingTask, 60 * 1000);
  }

  public void registerCallback(String tag, LocationCallback callback) {
    callbacks.put(tag, callback);
  }

  private void cancelPendingTask() {
    if (pendingTask != null) {
      pendingTask.cancel();
      pendingTask = null;
      // The whole timer is cancelled and purged, dropping any other queued task along with the
      // pending one.
      timer.cancel();
      timer.purge();
      // 已取消的Timer不能再调度任务
      timer = new Timer();
    }
  }

  /**
   * Starts the router for this tag, then replaces any earlier pressure listener with one bound to
   * this callback; earlier callbacks no longer receive altitude.
   */
  public void registerPressureCallback(Context context, String tag, final LocationCallback callback) {
    if (instance == null) {
      getInstance();
    }

    clientRouter.start(context, tag, callback);
    if (sensorManager != null && pressureListener != null) {
      sensorManager.unregisterListener(pressureListener);
    }
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    pressureListener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        float sPV = event.values[0];
        // Locale.US fixes the decimal separator to a dot, so parseDouble can read the formatted
        // string back on any device locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        decimalFormat.getRoundingMode();
        // 根据气压计算海拔
        double v = 44330000 * (1 - Math.pow((Double.parseDouble(decimalFormat.format(sPV)) / 1013.25), (1 / 5255.0)));
        int altitude = (int) v;
        callback.onAltitude(altitude);
        // The listener removes itself after the first reading, so each registration yields one
        // altitude; without a pressure sensor onAltitude is never called.
        sensorManager.unregisterListener(this);
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    };
    Sensor mPressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    if (mPressure != null) {
      sensorManager.registerListener(pressureListener, mPressure, SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  /**
   * Package-private and shared by all tags; set only by registerPressureCallback.
   */
  SensorManager sensorManager;
  SensorEventListener pressureListener;

  public void unregisterCallback(String tag) {
    callbacks.remove(tag);
    clientRouter.unregister(tag);
    // No sensor was taken when registerPressureCallback never ran (registerCallback alone).
    if (sensorManager != null) {
      // Removes the shared pressure listener whatever the tag, so unregistering any tag stops a
      // pending altitude reading.
      sensorManager.unregisterListener(pressureListener);
    }
  }



  /**
   * Runs on the Timer thread, handing one stored location to every callback present at run time.
   */
  private class DelayedLocationTask extends TimerTask {

    Location location;

    public DelayedLocationTask(Location loc) {
      location = loc;
    }

    @Override
    public void run() {
      LocationCallback[] callers;
      // Iterating a synchronized map view needs the map's own lock; copying first lets callbacks
      // run outside it and change registrations without a ConcurrentModificationException.
      synchronized (callbacks) {
        callers = callbacks.values().toArray(new LocationCallback[0]);
      }
      for (LocationCallback caller : callers) {
        caller.onLocation(location);
      }
    }

  }

  public interface LocationCallback {

    /**
     * 延迟60s后回调记录的位置
     */
    void onLocation(Location location);


    /**
     * 由气压计算的海拔
     */
    void onAltitude(int altitude);

  }

  /**
   * Inner class, so it is created from an existing client and writes straight into that client's
   * fields.
   */
  public class Builder {

    public Builder context(@NonNull Context context) {
      LocationServiceClient.this.context = context;
      AppContext.setContext(LocationServiceClient.this.context);
      // Each context call also switches debug off globally.
      AppContext.debugEnabled = false;
      return this;
    }

    public Builder expiredTerm(long value) {
      // Writes a static setting, so it applies to every client, not just this builder.
      AppConfig.Settings.expiredTerm = value;
      return this;
    }

    public Builder scanSpan(long value) {
      AppConfig.Settings.scanSpan = value;
      return this;
    }

    public void build() {
      // Should follow context(); otherwise the config receives a null context.
      LocationConfig config = new LocationConfig.Builder()
          .setContext(LocationServiceClient.this.context)
          .setOption(LocationServiceClient.this.option)
          .setMemoryCache(new com.drarelio.location.locater.MemoryLocationCache() {
            @Override
            public CachedLocation get(int type) {
              return null;
            }
          })
          .build();
      LocationClient.setConfig(config);
    }

  }

}
