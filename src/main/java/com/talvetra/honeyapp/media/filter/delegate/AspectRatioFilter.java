package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.FlashLockFilterGroup;
import com.talvetra.moment.mediautils.model.EffectFilter;
import com.talvetra.moment.mediautils.model.TimeScale;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Effect type 6 on the timeline: the frame is frozen and zoomed to the given aspect ratio over
 * [start, start + duration], while timeScale slows that span down.
 */
public class AspectRatioFilter extends EffectFilter {
    public TimeScale timeScale;
    private float ratio;
    private long start;
    private long duration;

    public AspectRatioFilter(float ratio, long start, long duration) {
        this.ratio = ratio;
        this.start = start;
        this.duration = duration;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        return new FlashLockFilterGroup(ratio, start, duration);
    }
}
