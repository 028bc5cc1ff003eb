/*
 * Keeps a span's start and duration and gives them to a new LockFlashFilter on each createFilter
 * call.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.LockFlashFilter;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Effect type 7 on the timeline: a flashing freeze-frame transition over [start, start + duration].
 */
public class TransitionFilter extends EffectFilter {
    private long start;
    private long duration;

    public TransitionFilter(long start, long duration) {
        this.start = start;
        this.duration = duration;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        // No check ties start and duration together here; both pass through unchanged.
        return new LockFlashFilter(start, duration);
    }
}
