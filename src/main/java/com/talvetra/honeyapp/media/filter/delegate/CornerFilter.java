/*
 * Keeps a vignette radius and builds a VignetteFilter with it as the progress value.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.VignetteFilter;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The draft's corner (vignette) adjustment, trim 4.
 */
public class CornerFilter extends EffectFilter {
    /**
     * Stays 0 until setRadius is called, so filters built before that get 0.
     */
    private float radius;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        VignetteFilter filter = new VignetteFilter();
        filter.setProgress(radius);
        return filter;
    }
}
