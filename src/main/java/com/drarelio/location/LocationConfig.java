/*
 * Holds the timeouts, user-facing messages, collaborators, option and cache that LocationClient
 * reads through its static config. Builder starts with default timeouts and messages. build fills
 * every unset collaborator, the option and the cache before copying each field, so none of those
 * is null afterwards, while context is copied only as given.
 */
package com.drarelio.location;

import android.content.Context;
import android.location.Location;

import com.drarelio.location.device.LocationLogger;
import com.drarelio.location.locater.MemoryLocationCache;

/**
 * Settings read by LocationClient. Fields are package-private and LocationClient writes the
 * option's type and mode directly, so the option object is shared mutable state.
 */
public class LocationConfig {

  /**
   * Milliseconds requestAllTypes waits for a first valid location when GPS is enabled; netTimeout
   * is used otherwise.
   */
  long gpsTimeout;

  long netTimeout;

  /**
   * Message of the LocationException thrown when no network is available; LocationClient maps it
   * to NET_DISCONNECTED.
   */
  String unavailableMsg;

  String distanceUnknownText;

  String hideText;

  /**
   * Message of the MockLocationException thrown when the device allows mock locations.
   */
  String mockAlertText;

  /**
   * start runs for each request that misses mock and cache; stop runs on each OK dispatch.
   */
  LocationLifecycle chainRecorder;

  /**
   * score writes the converted position into its first argument, and its return value becomes the
   * result's locType.
   */
  LocationScorer gpsConverter;

  /**
   * setFlag runs once per request, and configure runs once per logged result.
   */
  LocationOptions eventLogger;

  /**
   * Receives the integer result code for failed, invalid or unconvertible getGeoLocation results.
   */
  LocationStarter errorProcessor;

  /**
   * Shared and mutable: LocationClient's weight logic rewrites its locaterType after results.
   */
  LocationOption option;

  /**
   * Looked up by sourceId before a request and filled after each OK result.
   */
  LocationCache memoryCache;

  Context context;

  public Context getContext() {
    return context;
  }

  public long getGpsTimeout() {
    return gpsTimeout;
  }

  public long getNetTimeout() {
    return netTimeout;
  }

  public String getUnavailableMsg() {
    return unavailableMsg;
  }

  public String getDistanceUnknownText() {
    return distanceUnknownText;
  }

  public String getHideText() {
    return hideText;
  }

  public String getMockAlertText() {
    return mockAlertText;
  }

  public LocationLifecycle getChainRecorder() {
    return chainRecorder;
  }

  public LocationScorer getGpsConverter() {
    return gpsConverter;
  }

  public LocationOptions getEventLogger() {
    return eventLogger;
  }

  public LocationStarter getErrorProcessor() {
    return errorProcessor;
  }

  public LocationOption getOption() {
    return option;
  }

  public LocationCache getMemoryCache() {
    return memoryCache;
  }

  /**
   * Package-private, so outside code goes through Builder and gets its defaults.
   */
  LocationConfig(Builder builder) {
    this.gpsTimeout = builder.gpsTimeout;
    this.netTimeout = builder.netTimeout;
    this.unavailableMsg = builder.unavailableMsg;
    this.distanceUnknownText = builder.distanceUnknownText;
    this.hideText = builder.hideText;
    this.mockAlertText = builder.mockAlertText;
    this.chainRecorder = builder.chainRecorder;
    this.gpsConverter = builder.gpsConverter;
    this.eventLogger = builder.eventLogger;
    this.errorProcessor = builder.errorProcessor;
    this.option = builder.option;
    this.memoryCache = builder.memoryCache;
    this.context = builder.context;
  }


  public static class Builder {
    Context context;
    /**
     * 60000 ms for GPS and 15000 ms for network unless set.
     */
    long gpsTimeout = 60 * 1000;
    long netTimeout = 15 * 1000;
    String unavailableMsg = "当前网络不可用，请检查";
    String distanceUnknownText = "未知";
    String hideText = "隐身";
    String mockAlertText =  "检测到设备开启[允许模拟位置]。必须关闭才能继续使用星语，现在去设置吗？";

    LocationLifecycle chainRecorder;

    LocationScorer gpsConverter;

    LocationOptions eventLogger;

    LocationStarter errorProcessor;

    LocationOption option;

    LocationCache memoryCache;

    public LocationConfig build() {
      applyDefaults();
      return new LocationConfig(this);
    }

    /**
     * Each collaborator left unset gets a log-only default, so LocationClient can call them
     * without null checks. Context has no default.
     */
    private void applyDefaults() {
      // Each default only logs, so start and stop calls have no effect beyond the log.
      if (chainRecorder == null) {
        chainRecorder = new LocationLifecycle() {
          @Override
          public void start() {
            LocationLogger.getInstance().log("Default IChainRecorder startRequestLocation");
          }

          @Override
          public void stop() {
            LocationLogger.getInstance().log("Default IChainRecorder endRequestLocation");
          }
        };
      }

      if (gpsConverter == null) {
        // The default leaves out untouched and returns 1, so a converted getGeoLocation result
        // takes its coordinates from an unset Location and reports locType 1.
        gpsConverter = new LocationScorer() {

          @Override
          public int score(Location out, double gpsLatitude, double gpsLongitude, float gpsAccuracy,
              int gpsLocationType) throws Exception {
            LocationLogger.getInstance().log("Default IGpsLocationConverter convertGPSLocation");
            return 1;
          }
        };
      }

      if (eventLogger == null) {
        eventLogger = new LocationOptions() {

          @Override
          public void setFlag(int sourceId, boolean requestDeoderFlag) {
            LocationLogger.getInstance().log(
                "Default ILocationEventLogger logRequestLocation  type="
                    + sourceId + " openGps=" + requestDeoderFlag);
          }

		@Override
		public void configure(int sourceId, int resultCode, boolean resultFlag, boolean isMoni) {
	        LocationLogger.getInstance().log(
					"Defaultl ILocationEventLogger logLocationResult " +
							"type=" + sourceId 
							+ " resultCode=" + resultCode 
							+ " isAvailableLocation=" + resultFlag 
							+ " isFromMock=" + isMoni
							);
		}

		@Override
		public void setRange(int resultType, int resultValue) {
			LocationLogger.getInstance().log("Defaultl logLocationResultType type="+ resultType + " resultCode=" + resultValue);
		}
        };
      }

      if (errorProcessor == null) {
        errorProcessor = new LocationStarter() {
          @Override
          public void start(Context context, int resultcode) {
            LocationLogger.getInstance()
                .log("Default ICommonLocationErrorProcessor resultcode=" + resultcode);
          }
        };
      }

      // A fresh LocationOption starts as ALL with BOTH.
      if (option == null) {
        option = new LocationOption();
      }

      if (memoryCache == null) {
        memoryCache = new MemoryLocationCache();
      }
    }

    public Builder setContext(Context context) {
      // Keeps the application context so the config does not hold the given context; a null
      // argument throws NullPointerException.
      this.context = context.getApplicationContext();
      return this;
    }

    public Builder setGpsTimeout(long gpsLocationMaxTime) {
      this.gpsTimeout = gpsLocationMaxTime;
      return this;
    }

    public Builder setNetTimeout(long netLocationMaxTime) {
      this.netTimeout = netLocationMaxTime;
      return this;
    }

    public Builder setUnavailableMsg(String networkUnavailableMsg) {
      this.unavailableMsg = networkUnavailableMsg;
      return this;
    }

    public Builder setDistanceUnknownText(String distanceUnknown) {
      this.distanceUnknownText = distanceUnknown;
      return this;
    }

    public Builder setHideText(String distanceHide) {
      this.hideText = distanceHide;
      return this;
    }

    public Builder setMockAlertText(String mockLocationAlertText) {
      this.mockAlertText = mockLocationAlertText;
      return this;
    }

    public Builder setChainRecorder(LocationLifecycle chainRecorder) {
      this.chainRecorder = chainRecorder;
      return this;
    }

    public Builder setGpsConverter(LocationScorer gpsLocationConverter) {
      this.gpsConverter = gpsLocationConverter;
      return this;
    }

    public Builder setEventLogger(LocationOptions locationEventLogger) {
      this.eventLogger = locationEventLogger;
      return this;
    }

    public Builder setErrorProcessor(LocationStarter locationErrorProcessor) {
      this.errorProcessor = locationErrorProcessor;
      return this;
    }

    public Builder setOption(LocationOption locationOption) {
      this.option = locationOption;
      return this;
    }

    public Builder setMemoryCache(LocationCache memoryCache) {
      this.memoryCache = memoryCache;
      return this;
    }
  }
}
