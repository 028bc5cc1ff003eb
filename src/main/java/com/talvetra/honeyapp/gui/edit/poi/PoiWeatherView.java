package com.talvetra.honeyapp.gui.edit.poi;

import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.mvp.BaseView2;

import java.util.List;

/**
 * View driven by PoiWeatherPresenter, which calls showPoiList before showWeather on each
 * successful fetch.
 */
public interface PoiWeatherView extends BaseView2{
    void showPage(int current, int max);

    void showWeather(PoiIndexFetch.DataEntity.WeatherEntity weather);

    void showPoiList(List<PoiIndexFetch.DataEntity.PoiEntity> poi);
}
