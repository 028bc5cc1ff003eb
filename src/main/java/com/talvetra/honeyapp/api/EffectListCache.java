/*
 * Fetches the effect list from /effect/shot/lists and stores it in CacheManager as JSON under a
 * fixed key. The two overrides map the base request's cache hooks onto readEntity and writeEntity,
 * which convert with Gson.
 */
package com.talvetra.honeyapp.api;

import com.google.gson.Gson;
import com.talvetra.honeyapp.api.beans.EffectListEntity;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.BaseApiRequest;
import com.talvetra.honeyapp.cache.CacheManager;
import com.talvetra.honeyapp.statistic.event.EventReporter;

import java.util.concurrent.ExecutionException;

/**
 * <p>
 * 获取特效列表
 * Url:/effect/shot/lists
 * <p>
 * 获取特效列表
 */
public class EffectListCache extends BaseApiRequest<EffectListEntity> {
    private static final String CACHE_KEY = "honey_effect_shot_lists_cache_key";

    @Override
    public void saveToCache(String key, ApiBean apiBean) {
        // apiBean must be an EffectListEntity, or the cast throws ClassCastException.
        writeEntity(key, (EffectListEntity) apiBean);
    }

    @Override
    public ApiBean loadFromCache(String key) {
        return readEntity(key);
    }

    public EffectListCache() {
        super("/effect/shot/lists", CACHE_KEY);
    }

    /**
     * Returns null when the cache lookup throws ExecutionException, after reporting the exception.
     * Gson also returns null when the stored string is null.
     */
    public EffectListEntity readEntity(String key) {
        EffectListEntity entity = null;
        try {
            String style = CacheManager.getInstance().get(key);
            Gson gson = new Gson();
            entity = gson.fromJson(style, EffectListEntity.class);
        } catch (ExecutionException e) {
            EventReporter.getInstance().reportException(e);
        }
        return entity;
    }

    /**
     * Overwrites any earlier entry under key with the full JSON form of entity.
     */
    public void writeEntity(String key, EffectListEntity entity) {
        Gson gson = new Gson();
        String cache = gson.toJson(entity);
        CacheManager.getInstance().put(key, cache);
    }

}
