/*
 * Keeps only the preset index; at each createFilter call the FilterManager singleton is asked for
 * the group, using the context passed there.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.FilterManager;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The draft's colour preset, by its index in FilterManager's preset list.
 */
public class LookupFilter extends EffectFilter {
    private int index;

    public LookupFilter(int index, Context context) {
        this.index = index;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        return FilterManager.getInstance().createPresetFilterGroup(index, context);
    }
}
