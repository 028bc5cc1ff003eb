/*
 * Holds the video length and the fade length and hands both to a new TimedFadeFilterGroup on each
 * createFilter call; nothing is computed here.
 */
package com.talvetra.honeyapp.media.filter.delegate;

import android.content.Context;

import com.talvetra.honeyapp.media.filter.TimedFadeFilterGroup;
import com.talvetra.moment.mediautils.model.EffectFilter;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Fades the end of the video over fadeDuration milliseconds.
 */
public class FadeFilter extends EffectFilter {
    private long videoDuration;
    private long fadeDuration;

    public FadeFilter(long videoDuration, long fadeDuration) {
        this.videoDuration = videoDuration;
        this.fadeDuration = fadeDuration;
    }

    @Override
    public BasicFilter createFilter(Context context) {
        return new TimedFadeFilterGroup(videoDuration, fadeDuration);
    }
}
