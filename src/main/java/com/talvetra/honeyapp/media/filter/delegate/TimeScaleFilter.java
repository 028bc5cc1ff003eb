package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.moment.mediautils.model.EffectFilter;
import com.talvetra.moment.mediautils.model.TimeScale;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;

/**
 * A speed change of one effect span. The speed itself is applied by the timeline's time scales;
 * the picture passes through unchanged.
 */
public class TimeScaleFilter extends EffectFilter {
    public TimeScale timeScale;

    public TimeScaleFilter(TimeScale timeScale) {
        this.timeScale = timeScale;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        return new NormalFilter();
    }
}
