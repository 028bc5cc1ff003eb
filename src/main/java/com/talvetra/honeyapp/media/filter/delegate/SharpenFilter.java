/*
 * Stores one sharpness value and builds a new TransitionSwitchFilterGroup with that value set as
 * its progress on each createFilter call.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.TransitionSwitchFilterGroup;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The draft's sharpness adjustment (trim 5), the same filter the preview sets through
 * setDesertIntensity.
 */
public class SharpenFilter extends EffectFilter {
    /**
     * Passed through as given; no range is enforced here.
     */
    private float sharpness;

    public SharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        TransitionSwitchFilterGroup filter = new TransitionSwitchFilterGroup();
        filter.setProgress(sharpness);
        return filter;
    }
}
