package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.FilterChainBuilder;
import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.b.ChainFilterGroup;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;

/**
 * The "OldFilm" special effect, built like the preview's old-film chain; a plain pass-through
 * while the old-film package is not installed.
 */
public class OldFilmFilter extends EffectFilter {

    @Override
    public BasicFilter createFilter(Context context) {
        FilterChainBuilder builder = FilterManager.getInstance().getDefaultPresetFilter();
        if (builder == null) {
            return new NormalFilter();
        }
        return new ChainFilterGroup(FilterChainBuilder.createFilters(builder.getProcessUnits(), context));
    }
}
