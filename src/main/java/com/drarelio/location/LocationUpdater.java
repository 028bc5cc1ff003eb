/*
 * Polls the platform LocationManager on a timer and fans each valid fix out to client callbacks
 * registered under a proxy key. The first start schedules a Timer that posts to a main-looper
 * Handler at once and then every updateInterval*100 ms, which is 6000 ms at the default of 60.
 * Each handler run rebuilds the internal callback, requests updates from the best enabled provider
 * and delivers the first last-known fix. The listener then feeds later fixes into that same
 * callback.
 */
package com.drarelio.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class LocationUpdater {

	/**
	 * Keyed by proxy; registering the same proxy again replaces its callback, and the concurrent
	 * map lets dispatch iterate while clients register or unregister.
	 */
	private ConcurrentHashMap<String, LocationServiceClient.LocationCallback> callbacks = new ConcurrentHashMap<String, LocationServiceClient.LocationCallback>();
	

	private LocationManager locationManager;
	
	
	/**
	 * Internal bridge from the listener to dispatch; null until the first handler run, so listener
	 * events before then are dropped.
	 */
	private LocationCallback callback;
	
	private Context context;
	
	private Timer timer;
	private TimerTask timerTask;

	public void start(Context context, String proxy, LocationServiceClient.LocationCallback callback) {
		this.context = context;
		register(proxy, callback);
		
		// Later starts only register their client, since the timer already runs.
		if (timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			timer.purge();
			timer.schedule(timerTask, 0, AppConfig.Settings.updateInterval * 100);
		}
	}
	
	/**
	 * Leaves the client map intact, so a later start resumes dispatch to existing clients with a
	 * new timer.
	 */
	public void stop() {
		context = null;
		if(locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		if(timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Stops the whole updater even if other clients remain registered.
	 */
	public void unregister(String proxy) {
		callbacks.remove(proxy);
		stop();
	}
	
	public void register(String proxy, LocationServiceClient.LocationCallback callback) {
		callbacks.put(proxy, callback);
	}
	
	/**
	 * Returns false when no client is registered, which the internal callback takes as the signal
	 * to stop.
	 */
	public boolean dispatch(Location loc) {
		Iterator<Map.Entry<String, LocationServiceClient.LocationCallback>> it = callbacks.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, LocationServiceClient.LocationCallback> entry = it.next();
			entry.getValue().onLocation(loc);
		}
		return !callbacks.isEmpty();
	}
	
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if(callback != null) {
				callback.onLocation(null, false, ResultCode.RESULT_CODE_OK, LocaterType.ALL);
			}
		}
		@Override
		public void onProviderEnabled(String provider) {
			if(callback != null) {
				callback.onLocation(null, false, ResultCode.RESULT_CODE_OK, LocaterType.ALL);
			}
		}
		@Override
		public void onProviderDisabled(String provider) {
			if(callback != null) {
				callback.onLocation(null, false, ResultCode.RESULT_CODE_OK, LocaterType.ALL);
			}
		}
		@Override
		public void onLocationChanged(Location location) {
			if(callback != null) {
				callback.onLocation(location, false, ResultCode.RESULT_CODE_OK, LocaterType.ALL);
			}
		}
	};
	
	public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				// Set to null by stop, so ticks already queued after stop return without touching
				// the LocationManager.
				if(context == null) {
					return false;
				}
				
				callback = new LocationCallback() {
					@Override
					public void onLocation(Location loc, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
						// Only fixes passing GeoUtils.isValidLocation are dispatched; an exception
						// from any client ends this dispatch but is caught here.
						if(GeoUtils.isValidLocation(loc)) {
							try {
								if(!dispatch(loc)) {
									LocationUpdater.this.stop();
								}
							} catch(Throwable t) {
								
							}
						}
					}
				};
				// Same value as Context.LOCATION_SERVICE.
				String LOCATION_SERVICE = "location";
				locationManager = ((LocationManager) context.getSystemService(LOCATION_SERVICE));
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				String bestProvider = locationManager.getBestProvider(criteria, true);
				// Asks for updates at most every 5000 ms and 10 m; re-issued on every tick with
				// the same listener, which replaces the earlier request.
				locationManager.requestLocationUpdates(bestProvider, 5000, 10, locationListener);
				List<String> providers = locationManager.getAllProviders();
				// only the first known location is delivered
				for(String p : providers) {
					Location loc = locationManager.getLastKnownLocation(p);
					if(callback != null && loc != null) {
						callback.onLocation(loc, false, ResultCode.RESULT_CODE_OK, LocaterType.ALL);
						break;
					}
				}
			} catch (Exception e) {
			}
			return false;
		}

	}); 
}
