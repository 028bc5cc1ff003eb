/*
 * View contract for the POI editing screen: showing a chosen POI, address, title and weather,
 * taking touch events, selecting a tab and reporting whether loading is in progress.
 */
package com.talvetra.honeyapp.gui.edit;

import android.view.MotionEvent;

import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.mvp.BaseView2;

public interface PoiView extends BaseView2{

    void showPoi(int countyId, String city, String name);

    void handleTouch(MotionEvent event);

    void showWeather(PoiIndexFetch.DataEntity.WeatherEntity weather);

    void showAddress(String address);

    void showTitle(String title);

    void setTabIndex(int tabIndex);

    boolean isLoading();
}
