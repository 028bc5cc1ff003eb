/*
 * Routes location requests to per-type providers and hands results to callbacks. It adds a mock
 * override, a per-source memory cache and a queue that lets callers arriving together share one
 * provider call. requestLocation answers from mock or cache when it can. Otherwise the caller that
 * finds pendingCallbacks empty starts requestWithOption, later callers only join the queue, and
 * dispatchResult drains it when the result comes back. requestWithOption asks one provider, or for
 * ALL asks every weighted provider at once under a timeout, and each queued result moves the
 * answering type's weight and the shared option's default type. setConfig must run first, since
 * nearly every path reads config.
 */
package com.drarelio.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.drarelio.location.exception.LocationException;
import com.drarelio.location.exception.MockLocationException;
import com.drarelio.location.device.DeviceInfo;
import com.drarelio.location.device.IdGenerator;
import com.drarelio.location.device.LocationLogger;
import com.drarelio.location.device.NetworkUtils;
import com.drarelio.location.amap.AmapLocater;
import com.drarelio.location.baidu.BaiduLocater;
import com.drarelio.location.google.GoogleLocationProvider;
import com.talvetra.framework.utils.thread.ThreadManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class LocationClient {

  static LocationConfig config;
  /**
   * Providers are created lazily, one per type, and kept for the process; stopAll and
   * cancelLocation reach only the providers created so far.
   */
  static Map<LocaterType, LocationSource> clientsByType = new ConcurrentHashMap<LocaterType, LocationSource>();
  /**
   * Callbacks waiting on the single in-flight request; a non-empty queue means a request is
   * already running.
   */
  static LinkedBlockingDeque<LocationCallback> pendingCallbacks = new LinkedBlockingDeque<LocationCallback>();

  /**
   * Milliseconds; a successful queued result slower than this lowers its type's weight by 1
   * instead of raising it.
   */
  private static final Long slowThreshold = 2000L;
  /**
   * Only together with a non-null mockLocation does this make requests skip providers and return
   * mockLocation as corrected and OK.
   */
  private static boolean mockMode = false;
  private static Location mockLocation = null;
  /**
   * getGeoLocation registers its callback here under its tag and always removes it in its finally
   * block.
   */
  static Map<Object, LocationCallback> tagCallbacks = new ConcurrentHashMap<Object, LocationCallback>();
  
  /**
   * Sorts by descending weight and returns 0 only for the same type. Two distinct types with equal
   * weight get 1, so a TreeSet built on it keeps both. Example: weights 5 and 3 give -1, so the
   * weight-5 type comes first.
   */
  private static Comparator<LocaterType> weightComparator = new Comparator<LocaterType>() {
    public int compareLocaters(LocaterType first, LocaterType second) {
      if (first == null || second == null) {
        throw new NullPointerException();
      }
      if (first.equals(second)) {
        return 0;
      }
      // 注意符号，默认按权重从大到小排列
      return first.weight > second.weight ? -1 : 1;
    }

    @Override
    public int compare(LocaterType o1, LocaterType o2) {
      return compareLocaters(o1, o2);
    }
  };

  public static void setConfig(LocationConfig configuration) {
    config = configuration;
  }

  public static LocationConfig getConfig() {
    return config;
  }

  /**
   * Returns null for ALL and for any type without a branch here.
   */
  static LocationSource createLocationProvider(LocaterType locaterType) {
    LocationSource client = null;
    if (LocaterType.GOOGLE == locaterType) {
      client = new GoogleLocationProvider(config.context);
    } else if (LocaterType.BAIDU == locaterType) {
      client = new BaiduLocater(config.context);
    } else if (LocaterType.AMAP == locaterType) {
      client = new AmapLocater(config.context);
    }

    return client;
  }

  /**
   * Creates a provider on first use of a type and reuses it afterwards; ConcurrentHashMap rejects
   * null values, so this needs a type that createLocationProvider builds.
   */
  private static LocationSource getLocationProvider(LocaterType locaterType) {
    LocationSource client = clientsByType.get(locaterType);
    if (client == null) {
      client = createLocationProvider(locaterType);
      clientsByType.put(locaterType, client);
    }
    return client;
  }

  /**
   * Reads the Google provider's stored location, creating that provider if needed. On API 18 and
   * up a mock-provider location is dropped, and any exception is logged and yields null.
   */
  public synchronized static Location getLastLocation() {//获取上一次定位
    Location location = null;
    try {
      location = getLocationProvider(LocaterType.GOOGLE).getLocation();
      //模拟位置不返回
      if (location != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          if (location.isFromMockProvider()) {
            location = null;
          }
        }
      }
    } catch (Exception e) {
      LocationLogger.getInstance().log(e);
      location = null;
    }
    return location;
  }

  /**
   * Passes the tag to handleResult on every provider created so far.
   */
  public synchronized static void cancelLocation(Object tag) {
    for (Map.Entry<LocaterType, LocationSource> entry : clientsByType.entrySet()) {
      if (entry != null) {
        entry.getValue().handleResult(tag);
      }
    }
  }
  
  /**
   * Calls update on each created provider, then fails every queued callback with CANCEL and the
   * shared option's current type, and empties the queue; it reads config, so config must be set.
   */
  public synchronized static void stopAll() {
    for (Map.Entry<LocaterType, LocationSource> entry : clientsByType.entrySet()) {//第一个参数，是locaterType
      if (entry != null) {
        entry.getValue().update();
      }
    }

    if (pendingCallbacks != null) {
      for (LocationCallback callBack : pendingCallbacks) {
        callBack.onLocation(null, false, ResultCode.RESULT_CODE_CANCEL, config.getOption().getLocaterType());
      }
      pendingCallbacks.clear();
    }
  }
  
  public synchronized static void requestLocation(LocationCallback callBack) {
    requestLocation(IdGenerator.nextId(), callBack);
  }

  public synchronized static void requestLocation(LocationOption locationOption, LocationCallback callBack) {
    requestLocation(IdGenerator.nextId(), locationOption, callBack);
  }

  /**
   * The int is the cache key sourceId, and the tag is a fresh id.
   */
  public synchronized static void requestLocation(int sourceId, LocationCallback callBack) {
    requestLocation(IdGenerator.nextId(), sourceId, callBack);
  }

  /**
   * Without a sourceId, 100 is used as the cache key.
   */
  public synchronized static void requestLocation(Object sourceTag, LocationCallback callBack) {
    requestLocation(sourceTag, 100, config.getOption(), callBack);
  }

  public synchronized static void requestLocation(Object sourceTag, LocationOption locationOption, LocationCallback callBack) {
    requestLocation(sourceTag, 100, locationOption, callBack);
  }

  public synchronized static void requestLocation(Object sourceTag, int sourceId, LocationCallback callBack) {
    requestLocation(sourceTag, sourceId, config.getOption(), callBack);
  }

  public synchronized static void requestLocation(Object tag, int sourceId, LocationOption locationOption, final LocationCallback callbacklistener) {
    // The mock answer bypasses the cache, the queue and all weight changes.
    if (mockMode && mockLocation != null) {
      if (locationOption == null) {
        locationOption = config.getOption();
      }
      callbacklistener.onLocation(mockLocation, true, ResultCode.RESULT_CODE_OK, locationOption.getLocaterType());
      return;
    }
    // The cache is keyed by sourceId; a valid cached location answers at once without starting
    // chainRecorder or touching the queue.
    LocationCache.CachedLocation cachedLocation = config.getMemoryCache().get(sourceId);
    if (cachedLocation != null && cachedLocation.location != null && GeoUtils.isValidLocation(cachedLocation.location)) {
      callbacklistener.onLocation(cachedLocation.location, cachedLocation.corrected, cachedLocation.resultCode, cachedLocation.locaterType);
      return ;
    }
    config.chainRecorder.start();  
    // Example: A arrives to an empty queue, so the queue becomes [A] and a request starts; B then
    // arrives and the queue is [A, B]; one result reaches both through dispatchResult.
    if (pendingCallbacks.size() <= 0) {
      pendingCallbacks.offer(callbacklistener);
      final AtomicLong startTime = new AtomicLong(System.currentTimeMillis());
      // Wraps the provider result. An invalid location becomes FAILED, the queue is drained, and
      // then weight moves: OK in 2000 ms or less gives +1 and makes the type the default, slower
      // OK gives -1, and anything else gives -2 with the default reset to ALL.
      LocationCallback queueCallback = new LocationCallback() {
        @Override
        public void onLocation(Location loc, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
          LocationLogger.getInstance().log("[Locationclient]getLocationInQueue callback  by " + locaterType + " : resultCode=" + resultCode+", duration "+(System.currentTimeMillis() - startTime.get()));
          if (!GeoUtils.isValidLocation(loc)) {//坐标不合法时视为失败
            resultCode = ResultCode.RESULT_CODE_FAILED;
          }
          dispatchResult(loc, correctLocType, resultCode, locaterType);
          if (resultCode == ResultCode.RESULT_CODE_OK && loc != null) {
            if (System.currentTimeMillis() - startTime.get() > slowThreshold) {
              decreaseWeightTimeout(locaterType);//太慢呀
            } else {
              increaseWeight(locaterType);
            }
          } else {
            decreaseWeight(locaterType);
          }
        }
      };
      try {
        if (locationOption == null) {
          locationOption = config.getOption();
        }
        requestWithOption(tag, locationOption, queueCallback);
      } catch (Exception e) {
        ResultCode resultCode;
        if (e instanceof LocationException) {
          resultCode = ResultCode.RESULT_CODE_NET_DISCONNECTED;
        } else if (e instanceof MockLocationException){
          resultCode = ResultCode.RESULT_CODE_MONI_LOCATIONSET;
        } else{
          decreaseWeight(locationOption.locaterType);
          resultCode = ResultCode.RESULT_CODE_FAILED;
        }
        dispatchResult(null, false, resultCode, locationOption.locaterType);
      }
    } else {
      pendingCallbacks.offer(callbacklistener);
    }
  }

  /**
   * weight is a field on the enum constant, so changes are shared by every caller in the process;
   * setLocaterType then makes this type the default in the shared option.
   */
  private static void increaseWeight(LocaterType locaterType) {//加权然后设为默认LocaterType
    if (locaterType != null) {
      //1. increase level of this type
      locaterType.weight++;
      LocationLogger.getInstance().log("[Locationclient]getLocation SUCCESS by " + locaterType + " ,increase weight to " + locaterType.weight);
      //2. set default locaterType
      setLocaterType(locaterType);
      LocationLogger.getInstance().log("[Locationclient]get Location Success, reset LocaterType to " + locaterType);
    }
  }

  /**
   * Resetting the default to ALL makes the next request that uses the shared option ask every
   * provider again.
   */
  private static void decreaseWeight(LocaterType locaterType) {
    if (locaterType != null) {
      //1. decrease level of this type
      locaterType.weight -= 2;
      LocationLogger.getInstance().log("getLocation FAILED by " + locaterType + " ,decrease weight to " + locaterType.weight);
      //2. set default locaterType to all
      setLocaterType(LocaterType.ALL);
      LocationLogger.getInstance().log("[Locationclient]get Location Failed, reset LocaterType to ALL");
    }
  }

  /**
   * Switches the default only when the slow type is the current default, and it may keep the same
   * type. Example: AMAP at 3 and GOOGLE at 1; a slow AMAP drops to 2, is still the maximum and
   * stays default.
   */
  private static void decreaseWeightTimeout(LocaterType locaterType) {
    if (locaterType != null) {
      //1. decrease level of this type
      locaterType.weight--;
      LocationLogger.getInstance().log("getLocation time too long by " + locaterType + ", decrease weight to " + locaterType.weight);
      //2. set max weight type as default
      if (config.getOption().locaterType == locaterType) {
        LocaterType maxType = getMaxWeightType();
        setLocaterType(maxType);
        LocationLogger.getInstance().log("[Locationclient]get Location time too long, reset LocaterType to maxWeightType " + maxType);
      }
    }
  }
  
  /**
   * isMock stays false for a null location or below API 18; exceptions from the event logger are
   * logged and swallowed.
   */
  private static void logLocationResult(Location location, int sourceId, int resultCode, boolean validLoc) {
    boolean isMock = false;
    try {
      if (location != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          isMock = location.isFromMockProvider();
        }
      }
      config.eventLogger.configure(sourceId, resultCode, validLoc, isMock);
    } catch (Exception e) {
      LocationLogger.getInstance().log(e);
    }
  }

  /**
   * The mock-setting check runs before the network check, so a device with both problems gets
   * MockLocationException; failures are thrown, not called back, so callers must catch them.
   */
  public synchronized static void requestWithOption(Object tag, LocationOption locationOption, final LocationCallback callbacklistener) throws Exception {
    if (DeviceInfo.isMockLocationEnabled()) {
      throw new MockLocationException(config.mockAlertText);
    }
    if (!NetworkUtils.isNetworkAvailable()) {
      throw new LocationException(config.unavailableMsg);
    }

    if (locationOption == null) {
      locationOption = config.getOption();
    }
    LocaterType locaterType = locationOption.getLocaterType();
    LocationMode locationMode = locationOption.getLocationMode();
    // The flag is true for GPS and BOTH, and false only for NETWORK.
    config.eventLogger.setFlag(locaterType.getCode(), (locationMode != LocationMode.NETWORK));
    LocationLogger.getInstance().log("[LocationClient]current locater_type: " + locaterType);
    // Used only on the single-provider path. It reports each result to the event logger with
    // correctLocType sent as 1 or 0, and passes null instead of an invalid location.
    LocationCallback loggingCallback = new LocationCallback() {
      @Override
      public void onLocation(Location location, boolean correctLocType, ResultCode resultCode, LocaterType _locaterType) {
        boolean validLoc = GeoUtils.isValidLocation(location);
        logLocationResult(location, correctLocType ? 1 : 0, resultCode.getCode(), validLoc);//上报坐标信息
        if (validLoc) {
          callbacklistener.onLocation(location, correctLocType, resultCode, _locaterType);
        } else {
          callbacklistener.onLocation(null, correctLocType, resultCode, _locaterType);
        }
      }
    };
    //指定locaterType
    if (LocaterType.ALL == locaterType) {
      // The caller's callback goes straight to requestAllTypes, which does its own result logging.
      requestAllTypes(tag, locationOption, callbacklistener);
    } else {
      LocationSource client = getLocationProvider(locaterType);
      client.request(tag, locationOption, loggingCallback);
    }
  }

  /**
   * Asks every type except ALL and BAIDU, highest weight first. The first valid location wins
   * under lock, and invalid results are ignored. callbacklistener runs before stopAll, so a queue
   * wrapper has drained pendingCallbacks before stopAll cancels what remains. A waiter task
   * reports FAILED if nothing valid arrives in time.
   */
  static private void requestAllTypes(Object tag, LocationOption locationOption, final LocationCallback callbacklistener) throws Exception {
    LocationLogger.getInstance().log("[LocationClient]AllType locating....");
    //模拟定位
    if (mockMode && mockLocation != null) {
      callbacklistener.onLocation(mockLocation, true, ResultCode.RESULT_CODE_OK, LocaterType.AMAP);
    } else {
      final AtomicBoolean hasCallback = new AtomicBoolean(false);
      final Object lock = new Object();
      for (LocaterType _locaterType : getLocaterTypes()) {
        LocationSource client = getLocationProvider(_locaterType);
        if(locationOption == null) {
          locationOption = config.getOption();
        }
        client.request(tag, locationOption, new LocationCallback() {
          @Override
          public void onLocation(Location location, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
            boolean validLoc = GeoUtils.isValidLocation(location);
            if (validLoc) {
              synchronized (lock) {
                LocationLogger.getInstance().log("[LocationClient]callback in " + locaterType);
                callbacklistener.onLocation(location, correctLocType, ResultCode.RESULT_CODE_OK, locaterType);
                logLocationResult(location, (correctLocType ? 1 : 0), resultCode.getCode(), validLoc);
                hasCallback.set(true);
                stopAll();//当某一个定位方式成功后就终止其他的定位方式
                lock.notify();
              }
            }
          }
        });
      }

      // On timeout or error the reported type is the option's type, not the type of any provider.
      final LocaterType locaterType = locationOption.locaterType;
      // If a location arrives before this task starts waiting, hasCallback is already set and the
      // task does not wait at all.
      ThreadManager.getExecutor(ThreadManager.ExecutorType.LOCATION).execute(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            try {
              // The timeout is chosen when the waiter runs: gpsTimeout (Builder default 60000 ms)
              // if GPS is enabled, otherwise netTimeout (default 15000 ms).
              long timeout = GeoUtils.isGpsEnabled() ? config.gpsTimeout : config.netTimeout;//wifi还是GPS呢
              if (!hasCallback.get()) {
                lock.wait(timeout);
              }
              // wait ends on notify or on timeout, and hasCallback tells the two apart.
              if (!hasCallback.get()) {
                callbacklistener.onLocation(null, false, ResultCode.RESULT_CODE_FAILED, locaterType);
                logLocationResult(null, 0, ResultCode.RESULT_CODE_FAILED.getCode(), false);
              }
            } catch (Exception e) {
              LocationLogger.getInstance().log(e);
              callbacklistener.onLocation(null, false, ResultCode.RESULT_CODE_FAILED, locaterType);
              logLocationResult(null, 0, ResultCode.RESULT_CODE_FAILED.getCode(), false);
            } finally {
              // Runs on timeout and error; on success the answering callback has already stopped
              // every provider.
              if (!hasCallback.get()) {
                stopAll();
              }
            }
          }
        }
      });
    }
  }

  /**
   * The overloads fill in a fresh id as tag, the shared config option and convert false.
   */
  public static GeoLocation getGeoLocation() {//一堆getGeoLocation的重载方法
    return getGeoLocation(IdGenerator.nextId(), config.getOption(), false);
  }

  public static GeoLocation getGeoLocation(boolean convert) {
    return getGeoLocation(IdGenerator.nextId(), config.getOption(), convert);
  }

  public static GeoLocation getGeoLocation(LocationOption locationOption) {
    return getGeoLocation(IdGenerator.nextId(), locationOption, false);
  }

  public static GeoLocation getGeoLocation(Object tag) {
    return getGeoLocation(tag, config.getOption(), false);
  }

  public static GeoLocation getGeoLocation(Object tag, boolean convert) {
    return getGeoLocation(tag, config.getOption(), convert);
  }

  public static GeoLocation getGeoLocation(Object tag, LocationOption locationOption) {
    return getGeoLocation(tag, locationOption, false);
  }

  /**
   * Blocks the caller up to 61 s while the request runs on the main looper; called on the main
   * thread, the posted request could not start until the wait ended. A null tag gets a fresh id.
   */
  public static GeoLocation getGeoLocation(Object tag, final LocationOption locationOption, final boolean convert) {
    final Context context = config.getContext();
    if (tag == null) {
      tag = IdGenerator.nextId();
    }
    final Object lock = new Object();
    final AtomicBoolean answered = new AtomicBoolean(false);
    GeoLocation result = new GeoLocation();
    // In mock mode the result is filled directly, with locType 1, corrected true and the AMAP
    // source code, and no request is made.
    if (mockMode && mockLocation != null) {
      result.setAccuracy(mockLocation.getAccuracy());
      result.setLatitude(mockLocation.getLatitude());
      result.setLongitude(mockLocation.getLongitude());
      result.setAltitude(mockLocation.getAltitude());
      result.setAccuracy(mockLocation.getAccuracy());
      result.setLocType(1);
      result.setCorrected(true);
      result.setSource(LocaterType.AMAP.getCode());
    } else {
      final GeoLocation geoResult = result;
      // Runs under lock, writes geoResult only for a valid location, and always sets answered and
      // notifies so the waiting caller wakes. An invalid result goes to the error processor with
      // its code.
      final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocation(Location location, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
          synchronized (lock) {
            if (GeoUtils.isValidLocation(location)) {//获取的坐标合法
              // Converts only uncorrected locations, and only when asked. The converter writes
              // into converted and its return value becomes locType, while the raw location is kept
              // as the original.
              if (!correctLocType && convert) {
                Location converted = new Location("gps");
                try {
                  int loctype = config.gpsConverter.score(converted, location.getLatitude(), location.getLongitude(), location.getAccuracy(), correctLocType ? 1 : 0);
                  //将获取到的信息赋值给geoResult
                  geoResult.setAccuracy(converted.getAccuracy());
                  geoResult.setLatitude(converted.getLatitude());
                  geoResult.setLongitude(converted.getLongitude());
                  geoResult.setAltitude(converted.getAltitude());
                  geoResult.setLocType(loctype);
                  geoResult.setCorrected(true);
                  geoResult.setOriginalLocation(new GeoLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getAltitude()));
                  geoResult.setSource(locaterType.getCode());
                } catch (Exception e) {
                  // score throws before any setter runs, so geoResult keeps its prior values;
                  // CONVERT goes to the error processor and the waiter is still woken.
                  LocationLogger.getInstance().log(e);
                  notifyResultCode(context, ResultCode.RESULT_CODE_CONVERT);
                }
              } else {
                geoResult.setAccuracy(location.getAccuracy());
                geoResult.setLatitude(location.getLatitude());
                geoResult.setLongitude(location.getLongitude());
                geoResult.setLocType(correctLocType ? 1 : 0);
                geoResult.setCorrected(correctLocType);
                geoResult.setSource(locaterType.getCode());
                geoResult.setAltitude(location.getAltitude());
              }
            } else {//获取的坐标不合法
              notifyResultCode(context, resultCode); 
            }
            answered.set(true);
            lock.notify();
          }
        }
      };
      try {
        tagCallbacks.put(tag, locationCallback);
        new Handler(context.getMainLooper()).post(new Runnable() {//定位在主线程中
          @Override
          public void run() {
            // Integer.valueOf(100) is boxed, so the (Object, LocationOption, callback) overload
            // runs: the tag is 100, sourceId defaults to 100, and this method's tag is not passed
            // on.
            requestLocation(Integer.valueOf(100), locationOption, locationCallback);
          }
        });
        // The answered check avoids waiting when the callback already ran; a timeout leaves result
        // as it was.
        synchronized (lock) {
          if (!answered.get()) {
            // 61000 ms is one second longer than the Builder's default gpsTimeout.
            lock.wait(61 * 1000);
          }
        }
        //如果返回纬度-1，说明定位失败，无法获取到定位信息
        if (result.getLatitude() == -1 || result.getLongitude() == -1) {
          result = null;
        }
      } catch (Exception e) {
        LocationLogger.getInstance().log(e);
        result = null;
        notifyResultCode(context, ResultCode.RESULT_CODE_FAILED);//获取定位信息失败
      } finally {
        tagCallbacks.remove(tag);//移除callback
      }
    }
    return result;
  }

  /**
   * Hands the integer code, such as 106 for CONVERT, to the configured error processor.
   */
  private static void notifyResultCode(Context context, ResultCode resultcode) {
    config.errorProcessor.start(context, resultcode.getCode());
  }

  /**
   * An OK result stops chainRecorder and is stored in the memory cache before the queue is drained
   * in FIFO order. In mock mode only the first polled callback is answered and the rest stay
   * queued.
   */
  private static void dispatchResult(Location location, boolean correctLocType, ResultCode resultCode, LocaterType locaterType) {
    if (ResultCode.RESULT_CODE_OK== resultCode) {
      config.chainRecorder.stop();
      LocationCache.CachedLocation cachedInfo = new LocationCache.CachedLocation();
      cachedInfo.location = location;
      cachedInfo.corrected = correctLocType;
      cachedInfo.resultCode = resultCode;
      cachedInfo.locaterType = locaterType;
      config.memoryCache.put(cachedInfo);
    }
    while (pendingCallbacks.size() > 0) {
      LocationCallback pCallback = pendingCallbacks.poll();//获取并移除队首元素
      if (pCallback == null) {
        continue;
      }
      if (mockMode && mockLocation != null) {
        pCallback.onLocation(mockLocation, true, ResultCode.RESULT_CODE_OK, LocaterType.AMAP);
        break;
      }
      // Only an OK non-null location goes through the mock-provider check; everything else, null
      // included, is passed on unchanged.
      if (location != null && resultCode == ResultCode.RESULT_CODE_OK) {
        boolean isFromMock = false;
        // A mock-provider location is zeroed and reported as MONI_LOCATIONSET to every queued
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          try {
            isFromMock = location.isFromMockProvider();
          } catch (Throwable th) {
            LocationLogger.getInstance().log(th);
          }
          if (isFromMock) {
            location.setLatitude(0);
            location.setLongitude(0);
            pCallback.onLocation(location, false, ResultCode.RESULT_CODE_MONI_LOCATIONSET, locaterType);
            continue;
          }
        }
        pCallback.onLocation(location, correctLocType, ResultCode.RESULT_CODE_OK, locaterType);
      } else {
        pCallback.onLocation(location, correctLocType, resultCode, locaterType);
      }
    }
  }

  /**
   * Unlike getLocaterType, this needs config and its option to be set.
   */
  public static void setLocaterType(LocaterType locaterType) {
    config.option.locaterType = locaterType;
  }

  /**
   * Returns ALL before any config or option exists.
   */
  public static LocaterType getLocaterType() {//获取locaterType
    if (config != null && config.option != null) {
      return config.option.locaterType;
    } else {
      return LocaterType.ALL;
    }
  }

  public static void setLocationMode(LocationMode locationMode) {//设置模式
    config.option.locationMode = locationMode;
  }

  /**
   * The mock path needs mock true and a non-null location; passing false or null turns it off.
   */
  public static void setMockLocation(boolean mock, Location location) {
    mockMode = mock;
    mockLocation = location;
  }

  /**
   * values() gives a fresh array, so sorting does not touch the enum. ALL has a weight too and may
   * sort first, so it is skipped. The result is null only if ALL is the only type.
   */
  private static LocaterType getMaxWeightType() {///获取最大权重的类型
    LocaterType[] types = LocaterType.values();
    Arrays.sort(types, weightComparator);
    for (LocaterType type : types) {
      if (type != LocaterType.ALL) {
        return type;
      }
    }
    return null;
  }

  /**
   * Excludes ALL and BAIDU; iteration order is highest weight first.
   */
  private static Set<LocaterType> getLocaterTypes() {
    Set<LocaterType> sets = new TreeSet<LocaterType>(weightComparator);
    for (LocaterType type : LocaterType.values()) {
      if (type != LocaterType.ALL && type != LocaterType.BAIDU) {
        sets.add(type);
      }
    }
    return sets;
  }
}
