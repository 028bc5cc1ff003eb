/*
 * Tracker record that places one reading (weather, altitude or speed) at a position on screen. The
 * public setters that store a reading also switch type to that reading's kind, so type reflects
 * whichever was called last. Unset readings keep their sentinel values. The location fields hold
 * fractions of the screen, which getBounds turns into a pixel Rect.
 */
package com.dorviria.hanimedia.draft.Tracker.impl;

import android.graphics.Rect;

public class GpsWeatherTrackerData extends ViewAnimationTracker {

    /**
     * Altitude and speed start at Integer.MIN_VALUE, which marks them as not set.
     */
    public static final int NO_ALTITUDE = Integer.MIN_VALUE;
    public static final int NO_SPEED = Integer.MIN_VALUE;
    public static final int NO_WEATHER = -1;
    public static final String WEATHER = "WEATHER";
    public static final String HEIGHT = "HEIGHT";
    public static final String SPEED = "SPEED";
    /**
     * The values setWeather, setAltitude and setSpeed choose between; setType itself accepts any
     * int.
     */
    public static final int TYPE_WEATHER = 0;
    public static final int TYPE_HEIGHT = 1;
    public static final int TYPE_SPEED = 2;
    private double longitude;
    private double latitude;

    //0:天气  1:高度  2：速度
    private int weatherCode = NO_WEATHER;
    private int altitude = NO_ALTITUDE;
    private int speed = NO_SPEED;
    private int temperature = -1;
    private String weather;
    private int type = TYPE_WEATHER;

    //location
    private float centerX = 0f;
    private float centerY = 0f;
    private float width = 0f;
    private float height = 0f;

    @Override
    protected String getTrackerClassName() {
        return GpsWeatherTrackerData.class.getName();
    }

    @Override
    public String getTrackerType() {
        return "GpsWeatherTrackerData";
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public int getSpeed() {
        return speed;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public int getTemperature() {
        return temperature;
    }

    private void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getWeather() {
        return weather;
    }

    private void setWeather(String weather) {
        // A null description is replaced by a fixed placeholder text, so getWeather stops
        // returning null once this has run; before that the field is null.
        if(weather==null){
            this.weather="无数据";
        }else {
            this.weather = weather;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores the three weather values together and switches type to TYPE_WEATHER; the String
     * argument resolves to the private one-argument overload.
     */
    public void setWeather(int weatherCode, int temperature, String weather) {
        setWeatherCode(weatherCode);
        setTemperature(temperature);
        setWeather(weather);
        setType(TYPE_WEATHER);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        setType(TYPE_SPEED);
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
        setType(TYPE_HEIGHT);
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Centers scale by sw and sh separately, while width and height both scale by the shorter
     * side. For sw=1080, sh=1920, center (0.5, 0.5) and size 0.2 by 0.1, the short side is 1080
     * and the size is 216 by 108. That gives left=540-108=432 and top=960-54=906, so the Rect is
     * (432, 906, 648, 1014).
     */
    public Rect getBounds(int sw, int sh, float scale) {

        // A zero width counts as no location and yields null; height is not checked.
        if (getWidth() == 0.0f) {
            return null;
        }

        int width = (int) (getWidth() * Math.min(sw, sh));
        int height = (int) (getHeight() * Math.min(sw, sh));

        Rect rect = new Rect();
        rect.left = (int) (getCenterX() * sw - getWidth() * Math.min(sw, sh) / 2F);
        rect.top = (int) (getCenterY() * sh - getHeight() * Math.min(sw, sh) / 2F);
        // Right and bottom are built from the truncated sizes rather than from the center, so
        // rounding never changes the box's pixel size.
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;

        return rect;
    }
}
