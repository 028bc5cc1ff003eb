/*
 * Fetches the clip style from /effect/clip/style and stores it in CacheManager as JSON under a
 * fixed key. The two overrides map the base request's cache hooks onto readStyle and writeStyle,
 * which convert with Gson.
 */
package com.talvetra.honeyapp.api;

import com.google.gson.Gson;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.BaseApiRequest;
import com.talvetra.honeyapp.cache.CacheManager;
import com.talvetra.honeyapp.statistic.event.EventReporter;

import java.util.concurrent.ExecutionException;

/**
 * <p>
 * 获取clip拼接模式
 * Url:/effect/clip/style
 * <p>
 * 获取clip拼接模式
 */
public class EffectClipStyleCache extends BaseApiRequest<EffectClipStyle> {
    private static final String CACHE_KEY = "honey_clip_style_info_cache_key";

    @Override
    public void saveToCache(String key, ApiBean apiBean) {
        // apiBean must be an EffectClipStyle, or the cast throws ClassCastException.
        writeStyle(key, (EffectClipStyle) apiBean);
    }

    @Override
    public ApiBean loadFromCache(String key) {
        return readStyle(key);
    }

    public EffectClipStyleCache() {
        super("/effect/clip/style", CACHE_KEY);
    }

    /**
     * Returns null when the cache lookup throws ExecutionException, after reporting the exception.
     * Gson also returns null when the stored string is null.
     */
    public EffectClipStyle readStyle(String key) {
        EffectClipStyle clipStyle = null;
        try {
            String style = CacheManager.getInstance().get(key);
            Gson gson = new Gson();
            clipStyle = gson.fromJson(style, EffectClipStyle.class);
        } catch (ExecutionException e) {
            EventReporter.getInstance().reportException(e);
        }
        return clipStyle;
    }

    /**
     * Overwrites any earlier entry under key with the full JSON form of style.
     */
    public void writeStyle(String key, EffectClipStyle style) {
        Gson gson = new Gson();
        String cache = gson.toJson(style);
        CacheManager.getInstance().put(key, cache);
    }

}
