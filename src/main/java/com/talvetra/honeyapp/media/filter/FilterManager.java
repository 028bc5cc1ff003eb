/*
 * Process-wide singleton that turns preset filter descriptions, loaded from a folder under the
 * app's base directory, into GL filters chosen by index. The preset list and the default preset
 * are static and lazily loaded, and clearFilterCache empties them so the next getter reloads. The
 * id list and default name are filled by FilterCacheLoader, so they only shape the load if
 * loadFilterCacheAsync has finished before loadPresetFilters runs. The create methods return a
 * pass-through NormalFilter when the index is at or past the end of the list.
 */
package com.talvetra.honeyapp.media.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.core.glcore.util.FileUtils;
import com.talvetra.framework.utils.TaskRunner;
import com.talvetra.honeyapp.StorageDirs;
import com.dorviria.mcamera.filtermanager.MMFilter;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.b.ChainFilterGroup;
import project.android.imageprocessing.filter.basic.NormalFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterManager {

    public static final String FILTER_INDEX_KEY = "KEY_INTENT_FILTER_INDEX";
    public static final String FILTER_DIR_NAME = "light_room_filters";
    public static final String ORIGINAL_FILTER_ID = "000.Original";
    /**
     * Static and lazily filled by getPresetFilters; a null or empty list makes most getters reload
     * it.
     */
    private static List<FilterChainBuilder> presetFilters;
    private static FilterChainBuilder defaultPresetFilter;
    private static FilterManager INSTANCE = new FilterManager();
    public static HashMap<String, ChainFilterGroup> filterCache = new HashMap<>();
    /**
     * Stays null until FilterCacheLoader sets it, and is then passed to FilterLoader.loadFilters.
     */
    private List<String> filterIds;
    /**
     * Package-private so FilterCacheLoader can assign it directly; it may be null before the cache
     * is read.
     */
    String defaultFilterName;

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    public void setFilterIds(List<String> filterIds) {
        this.filterIds = filterIds;
    }

    public String getDefaultFilterName() {
        return defaultFilterName;
    }

    public void loadFilterCacheAsync() {
        // The id list and default name only become available once TaskRunner has run the loader.
        TaskRunner.execute(2, FilterCacheLoader.create(this));
    }

    @Nullable
    public FilterChainBuilder getDefaultPresetFilter() {
        // Loaded at most once, from the old film sticker directory; it stays null while that
        // directory is null, so callers must handle a null result.
        if (defaultPresetFilter == null && StorageDirs.getOldFilmStickerDir() != null)
            defaultPresetFilter = FilterLoader.loadFilter(StorageDirs.getOldFilmStickerDir().getAbsolutePath());
        return defaultPresetFilter;
    }

    public List<FilterChainBuilder> getPresetFilters(Context context) {
        // An empty list also triggers a reload, so a load that found no filters is tried again on
        // each call.
        if (presetFilters == null || presetFilters.size() == 0) {
            loadPresetFilters(context);
        }
        return presetFilters;
    }

    public void loadPresetFilters(Context context) {
        // Resolves to <base dir>/light_room_filters.
        String path = FileUtils.getBaseDir(context).getAbsolutePath() + File.separator + FILTER_DIR_NAME;
        presetFilters = FilterLoader.loadFilters(context, path, filterIds, true);
    }

    public String getFilterName(Context context, int index) {
        if (presetFilters == null) {
            presetFilters = getPresetFilters(context);
        }
        // Returned for a negative or out-of-range index, or when no presets could be loaded.
        String filterName = "unknow";
        if (presetFilters != null && index >= 0 && index < presetFilters.size()) {
            FilterChainBuilder bp = presetFilters.get(index);
            filterName = bp.getFilterName();
        }
        return filterName;
    }

    /**
     * @return 使用的是新的特效的底层接口
     */
    public BasicFilter createPresetFilter(int index, Context context) {
        if (presetFilters == null) {
            presetFilters = getPresetFilters(context);
        }
        BasicFilter filterGroup = null;
        // Only the upper bound is checked; an index equal to or larger than the list size gets a
        // pass-through filter.
        if (index >= presetFilters.size()) {
            filterGroup = new NormalFilter();
        } else {
            FilterChainBuilder builder = presetFilters.get(index);
            builder.getProcessUnits();
            // Builds its group through MMFilter.getFilterGroupByUnits, unlike the other two create
            // methods, which use FilterChainBuilder.createFilters.
            filterGroup = new ChainFilterGroup(MMFilter.getFilterGroupByUnits(builder.getProcessUnits(), context));
        }
        return filterGroup;
    }

    public BasicFilter createPresetFilterByUnits(int index, Context context) {
        if (presetFilters == null || presetFilters.size() == 0) {
            presetFilters = getPresetFilters(context);
        }
        BasicFilter filterGroup = null;
        if (index >= presetFilters.size()) {
            filterGroup = new NormalFilter();
        } else {
            FilterChainBuilder builder = presetFilters.get(index);
            ChainFilterGroup extraFilter = null;
            if (extraFilter == null) {
                // Builds the same chain as createPresetFilterGroup.
                filterGroup = new ChainFilterGroup(FilterChainBuilder.createFilters(builder.getProcessUnits(), context));
            }
        }
        return filterGroup;
    }

    /**
     * MediaFilterManager uses this to build both sides of its split view.
     */
    public BasicFilter createPresetFilterGroup(int index, Context context) {
        if (presetFilters == null || presetFilters.size() == 0) {
            presetFilters = getPresetFilters(context);
        }
        BasicFilter filterGroup = null;
        if (index >= presetFilters.size()) {
            filterGroup = new NormalFilter();
        } else {
            FilterChainBuilder builder = presetFilters.get(index);
            filterGroup = new ChainFilterGroup(FilterChainBuilder.createFilters(builder.getProcessUnits(), context));
        }
        return filterGroup;
    }

    private FilterManager() {
    }

    /**
     * The chain order is the mask filter (only with a blend mask), then the pass-through source,
     * then the mosaic filter (only with a mosaic mask); with both masks null it is a single
     * NormalFilter.
     */
    public BasicFilter createBlendedFilter(Context context, Bitmap blendMaskBitmap, Bitmap mosaicMaskBitmap, int startIndex) {
        BasicFilter sourceFilter = new NormalFilter();
        List<BasicFilter> filterGroup = new ArrayList<>();

        if (blendMaskBitmap != null) {
            project.android.imageprocessing.a.MaskFilter fil = new project.android.imageprocessing.a.MaskFilter();
            fil.setMask(blendMaskBitmap);
            filterGroup.add(fil);
        }

        filterGroup.add(sourceFilter);

        if (mosaicMaskBitmap != null) {
            MaskPixelateGroupFilter maskGroupFilter = new MaskPixelateGroupFilter();
            maskGroupFilter.setMask(mosaicMaskBitmap);
            filterGroup.add(maskGroupFilter);
        }

        ChainFilterGroup imageFilterGroup = new ChainFilterGroup(filterGroup);

        return imageFilterGroup;
    }


    public int getDefaultFilterIndex(Context context) {
        return getFilterIndex(context, defaultFilterName);
    }

    /**
     * Looks up the key, or defaultFilterName when the key is empty, by exact name; for example, an
     * empty key with default "B" stored at position 3 returns 3, and a name that is not found
     * returns 0.
     */
    public int getFilterIndex(Context context, String key) {
        if (presetFilters == null || presetFilters.size() == 0) {
            presetFilters = getPresetFilters(context);
        }
        if (presetFilters == null) {
            return 0;
        }
        String value = defaultFilterName;
        if (!TextUtils.isEmpty(key)) {
            value = key;
        }
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < presetFilters.size(); i++) {
                if (presetFilters.get(i).getFilterName().equals(value)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Both static preset fields are dropped so the next getter reloads them, and filterCache is
     * left null rather than empty.
     */
    public void clearFilterCache() {
        if (presetFilters != null) {
            presetFilters.clear();
            presetFilters = null;
        }
        if (defaultPresetFilter != null) {
            defaultPresetFilter = null;
        }
        if (filterCache != null) {
            filterCache.clear();
            filterCache = null;
        }
    }
}
