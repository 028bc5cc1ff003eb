/*
 * Holds one point-of-interest record (place text, time, weather, temperature, speed, altitude,
 * coordinates and media paths) as plain mutable fields with getters and setters, and is
 * Serializable so a whole record can be passed as one object. poiType holds one of the TYPE_
 * constants, and equals uses it to pick which extra reading, besides the place text, can make two
 * records differ. hashCode mixes only poiType and position, so it stays consistent with every
 * branch of equals.
 */
package com.talvetra.honeyapp.media.filter.a;

import android.text.TextUtils;

import java.io.Serializable;

public class PoiInfo implements Serializable {

  public final static int TYPE_MINUS_TWO = -2;
  public final static int TYPE_MINUS_ONE = -1;

  public final static int TYPE_DEFAULT = -1;
  public final static int TYPE_1 = 1;
  public final static int TYPE_2 = 2;
  public final static int TYPE_3 = 3;
  public final static int TYPE_4 = 4;
  public final static int TYPE_5 = 5;
  public final static int TYPE_6 = 6;
  public final static int TYPE_7 = 7; //  地点，温度
  public final static int TYPE_8 = 8; //  速度，地点
  public final static int TYPE_9 = 9;
  public final static int TYPE_10 = 10; // 速度，地点
  public final static int TYPE_11 = 11; // 海拔,地点
  public final static int TYPE_12 = 12;
  public final static int TYPE_13 = 13; // 海拔,地点
  public final static int TYPE_14 = 14;
  public final static int TYPE_15 = 15;
  public final static int TYPE_16 = 16;
  public final static int TYPE_17 = 17;
  public final static int TYPE_18 = 18;
  public final static int TYPE_19 = 19;
  public final static int TYPE_20 = 20;
  public final static int TYPE_21 = 21;
  public final static int TYPE_22 = 22;


  private String userName;


  private String weather = "—";
  private int weatherCode = -1;
  private int temperature = 0;
  /**
   * Starts at Integer.MIN_VALUE and stays there until setSpeed is called; equals compares it only
   * for TYPE_8 and TYPE_10 records.
   */
  private int speed = Integer.MIN_VALUE;
  private double latitude = 0.0;
  private double longitude = 0.0;
  /**
   * Also starts at Integer.MIN_VALUE until setAltitude is called; only TYPE_11 and TYPE_13 records
   * compare it in equals.
   */
  private int altitude = Integer.MIN_VALUE;
  private String position = "";
  private String time;
  /**
   * Defaults to TYPE_1, a type for which equals checks nothing beyond poiType and position.
   */
  private int poiType = TYPE_1;

  private String videoPath = "";

  private int displayPoiIndex = 0;

  private String path;

  public void setPath(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  public String getWeather() {
    return weather;
  }

  public int getTemperature() {
    return temperature;
  }

  public void setTemperature(int temperature) {
    this.temperature = temperature;
  }

  public void setWeather(String weather) {
    this.weather = weather;
  }

  public int getSpeed() {
    return speed;
  }

  public void setSpeed(int speedKMH) {
    this.speed = speedKMH;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public int getAltitude() {
    return altitude;
  }

  public void setAltitude(int altitude) {
    this.altitude = altitude;
  }

  public String getPosition() {
    return position;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String timeStr) {
    this.time = timeStr;
  }

  public int getPoiType() {
    return poiType;
  }

  public void setPoiType(int poiType) {
    this.poiType = poiType;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public int getWeatherCode() {
    return weatherCode;
  }

  public void setWeatherCode(int weatherCode) {
    this.weatherCode = weatherCode;
  }

  public int getDisplayPoiIndex() {
    return displayPoiIndex;
  }

  public void setDisplayPoiIndex(int displayPoiIndex) {
    this.displayPoiIndex = displayPoiIndex;
  }

  @Override
  public boolean equals(Object obj) {
    // Comparing getClass rather than using instanceof means an instance of a subclass is never
    // equal to a plain PoiInfo.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }

    PoiInfo objModel = (PoiInfo) obj;

    // TextUtils.equals also matches two null positions, so two records that both had
    // setPosition(null) still count as the same place.
    boolean normalCheck = getPoiType() == objModel.getPoiType() && TextUtils.equals(position, objModel.position);

    if (normalCheck) {
      // Example: two TYPE_8 records at the same position with speeds 40 and 60 are unequal, while
      // the same pair marked TYPE_1 is equal because no case matches and the speeds are never
      // read; latitude, longitude, time, the paths and userName never take part.
      switch (poiType) {
        case PoiInfo.TYPE_8:
        case PoiInfo.TYPE_10:
          normalCheck = normalCheck && getSpeed() == objModel.getSpeed();
          break;
        case PoiInfo.TYPE_7:
          // TYPE_7 needs both weatherCode and temperature to match; the weather text itself is not
          // compared.
          normalCheck = normalCheck && getWeatherCode() == objModel.getWeatherCode() && getTemperature() == objModel.getTemperature();
          break;

        case PoiInfo.TYPE_11:
        case PoiInfo.TYPE_13:
          normalCheck = normalCheck && getAltitude() == objModel.getAltitude();
          break;

      }

    }


    return normalCheck;
  }

  @Override
  public int hashCode() {
    // Uses only fields that every equals branch checks, so equal records always share a hash.
    // Example: poiType 8 with a null position gives 31 * 8 + 0 = 248.
    return 31 * poiType + (position == null ? 0 : position.hashCode());
  }

}
