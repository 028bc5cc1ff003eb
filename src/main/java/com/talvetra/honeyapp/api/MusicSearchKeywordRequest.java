/*
 * Searches music by keyword through /music/search/keyword, sending the keyword string unchanged.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.MusicSearchKeyword;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 按关键词搜索音乐
 * Url:/music/search/keyword
 * <p>
 * 按关键词搜索音乐
 */
public class MusicSearchKeywordRequest extends ApiRequest<MusicSearchKeyword> {
    public MusicSearchKeywordRequest(String keyword) {
        super("/music/search/keyword");
        mParams.put("keyword", keyword);
    }


}
