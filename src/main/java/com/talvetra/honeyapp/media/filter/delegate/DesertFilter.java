package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.HotWaveFilter;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The "Desert" special effect, the heat-wave filter the preview adds through addDesertFilter.
 */
public class DesertFilter extends EffectFilter {

    @Override
    public BasicFilter createFilter(Context context) {
        return new HotWaveFilter();
    }
}
