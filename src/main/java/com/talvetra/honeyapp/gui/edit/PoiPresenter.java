/*
 * Presenter that requests POI index data and passes its weather to the attached PoiView.
 */
package com.talvetra.honeyapp.gui.edit;

import com.talvetra.honeyapp.api.PoiIndexFetchRequest;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.mvp.BasePresenter;

public class PoiPresenter extends BasePresenter<PoiView>{

    public void loadPoi(){
        // Each call posts a new request, and the callback reads the view when the response
        // arrives, not when the request was made.
        new PoiIndexFetchRequest(0,20)
                .holdBy(null)
                .post(new ApiCallback<PoiIndexFetch>(){
                    @Override
                    public void onSuccess(PoiIndexFetch bean) {
                        super.onSuccess(bean);
                        // Weather is shown only when the response has a POI list and a weather
                        // entry and a view is still attached.
                        if (bean != null && bean.getData() != null && bean.getData().getPoi() != null && bean.getData().getWeather() != null && PoiPresenter.this.getView() != null){
                            PoiPresenter.this.getView().showWeather(bean.getData().getWeather());
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {

                    }
                });
    }

}
