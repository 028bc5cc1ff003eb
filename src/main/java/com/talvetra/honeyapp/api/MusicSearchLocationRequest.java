/*
 * Posts the given id to /music/search/location to get curated search results.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.MusicSearchLocation;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 推荐精选搜索
 * Url:/music/search/location
 * <p>
 * 推荐精选搜索
 */
public class MusicSearchLocationRequest extends ApiRequest<MusicSearchLocation> {
    public MusicSearchLocationRequest(String id) {
        super("/music/search/location");
        mParams.put("id", id);
    }


}
