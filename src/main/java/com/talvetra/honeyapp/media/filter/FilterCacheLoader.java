/*
 * Runs as a background task, started by FilterManager.loadFilterCacheAsync, that reads the filter
 * config cached in FeaturePreferences under "index_filter_cache" and parses it with Gson. It
 * copies the default filter name into the manager it was created with. It puts the id list into
 * FilterManager.getInstance(), with the original filter's id first. Nothing changes when the cache
 * is empty or lists no filters, and a cache that fails to parse is deleted.
 */
package com.talvetra.honeyapp.media.filter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talvetra.honeyapp.api.beans.EffectFilterEntity;
import com.talvetra.honeyapp.preferences.FeaturePreferences;

import java.util.ArrayList;
import java.util.List;

final class FilterCacheLoader implements Runnable {

    private final FilterManager manager;

    private FilterCacheLoader(FilterManager manager) {
        this.manager = manager;
    }

    public static Runnable create(FilterManager manager) {
        return new FilterCacheLoader(manager);
    }

    // Reads the cached filter config and registers the default filter and filter ids from it.
    @Override
    public void run() {

        // An empty string is the "no cache" default, so the whole load is skipped and the manager
        // keeps its earlier values.
        String faceCacheJson = FeaturePreferences.getString("index_filter_cache", "");
        if (!TextUtils.isEmpty(faceCacheJson)) {
            try {
                EffectFilterEntity filterEntity = new Gson().fromJson(faceCacheJson, EffectFilterEntity.class);
                if (filterEntity != null && filterEntity.getData() != null) {
                    manager.defaultFilterName = filterEntity.getData().getDefaultX();
                    if (filterEntity.getData().getFilters() != null && filterEntity.getData().getFilters().size() != 0) {
                        List<String> filterIds = new ArrayList<>();
                        // The original id always comes first, so a cache listing two filters gives
                        // three ids, with the original at index 0.
                        filterIds.add(FilterManager.ORIGINAL_FILTER_ID);
                        for (EffectFilterEntity.DataBean.FiltersBean filter : filterEntity.getData().getFilters()) {
                            filterIds.add(filter.getId());
                        }
                        FilterManager.getInstance().setFilterIds(filterIds);
                    }
                }
            } catch (Exception ex) {
                // Removing the key stops every later run from failing on the same bad JSON, but a
                // default name already assigned before the failure stays set.
                FeaturePreferences.removeKey("index_filter_cache");
            }
        }
    }
}
