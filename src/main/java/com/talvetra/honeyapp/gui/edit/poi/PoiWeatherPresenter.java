/*
 * Fetches POI index data, hands the POI list and weather to a PoiWeatherView, and records the
 * weather in a TrackerHolder. TrackerHolder keeps four tracker objects, for weather, altitude,
 * speed and POI, with defaults set when it is constructed. Each setter and getter locks only the
 * tracker it touches. The fetch writes only weather, while altitude and speed change only through
 * their setters.
 */
package com.talvetra.honeyapp.gui.edit.poi;

import com.talvetra.honeyapp.api.PoiIndexFetchRequest;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.mvp.BasePresenter;
import com.dorviria.hanimedia.draft.Tracker.impl.GpsWeatherTrackerData;
import com.dorviria.hanimedia.draft.Tracker.impl.PoiTracker;

public class PoiWeatherPresenter extends BasePresenter<PoiWeatherView>{

    public void loadPoiWeather(){
        new PoiIndexFetchRequest(0, 20)
                .holdBy(null)
                .post(new ApiCallback<PoiIndexFetch>(){

                    @Override
                    public void onSuccess(PoiIndexFetch bean) {
                        super.onSuccess(bean);
                        // Weather may be null here: the view then receives the list and a null
                        // weather, while the tracker update below is skipped.
                        if (bean != null && bean.getData() != null && bean.getData().getPoi() != null && PoiWeatherPresenter.this.getView() != null){
                            PoiWeatherPresenter.this.getView().showPoiList(bean.getData().getPoi());
                            PoiWeatherPresenter.this.getView().showWeather(bean.getData().getWeather());
                            // Keeps the latest weather in the trackers so it can be read later
                            // through getWeather, independent of the view.
                            if (bean.getData().getWeather() != null){
                                // The temperature text is parsed with Integer.parseInt, so a value
                                // such as "23" is stored as 23.
                                PoiWeatherPresenter.this.trackers.setWeather(bean.getData().getWeather().getCode(),
                                        Integer.parseInt(bean.getData().getWeather().getTemp()),
                                        bean.getData().getWeather().getWeather());
                            }
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {

                    }
                });
    }

    /**
     * Created along with the presenter, so the trackers hold their defaults until the first
     * successful response.
     */
    TrackerHolder trackers = new TrackerHolder();

    // Holds the tracker data for weather, altitude, speed and POI, each guarded by its own lock.
    public static class TrackerHolder{
        private final GpsWeatherTrackerData weatherTracker;
        private final GpsWeatherTrackerData altitudeTracker;
        private final GpsWeatherTrackerData speedTracker;
        private final PoiTracker poiTracker;

        /**
         * Weather starts with code -1, temperature Integer.MAX_VALUE and placeholder text;
         * altitude and speed start at 0, and the POI tracker keeps its own defaults.
         */
        public TrackerHolder(){
            this.weatherTracker = new GpsWeatherTrackerData();
            this.altitudeTracker = new GpsWeatherTrackerData();
            this.speedTracker = new GpsWeatherTrackerData();
            this.poiTracker = new PoiTracker();

            weatherTracker.setWeather(-1, Integer.MAX_VALUE, "无数据");
            altitudeTracker.setAltitude(0);
            speedTracker.setSpeed(0);
        }

        public void setSpeed(int speed){
            // Each setter locks only its own tracker, so a speed update never waits on a weather
            // update.
            synchronized (speedTracker){
                speedTracker.setSpeed(speed);
            }
        }

        public void setAltitude(int altitude){
            synchronized (altitudeTracker){
                altitudeTracker.setAltitude(altitude);
            }
        }

        public void setWeather(int weatherCode, int temp, String weather){
            synchronized (weatherTracker){
                weatherTracker.setWeather(weatherCode, temp, weather);
            }
        }

        /**
         * Returns the same object that setWeather writes, so callers see later updates through the
         * returned reference.
         */
        public GpsWeatherTrackerData getWeather(){
            synchronized (weatherTracker){
                return weatherTracker;
            }
        }

        public GpsWeatherTrackerData getAltitude(){
            synchronized (altitudeTracker){
                return altitudeTracker;
            }
        }

        public GpsWeatherTrackerData getSpeed(){
            synchronized (speedTracker){
                return speedTracker;
            }
        }

        public PoiTracker getPoi(){
            synchronized (poiTracker){
                return poiTracker;
            }
        }
    }

}
