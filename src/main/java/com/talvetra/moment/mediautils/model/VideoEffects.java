/*
 * Holds the track data that EditProject carries: the clips, the speed spans of the output timeline
 * and the effects. The effects turn into GPU filters only when createFilters is called with a
 * context, and each call builds the list again. getClips, getSources and getSegments return the
 * same list object as getVideoCuts.
 */
package com.talvetra.moment.mediautils.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/** The video track of a timeline: the clips in order, the speed spans and the effects. */
public class VideoEffects implements Serializable {
    private List<MediaClip> videoCuts;
    private List<TimeScale> timeScales;
    private List<EffectFilter> videoFilters;

    public List<MediaClip> getVideoCuts() {
        return videoCuts;
    }

    public void setVideoCuts(List<MediaClip> videoCuts) {
        this.videoCuts = videoCuts;
    }

    public List<MediaClip> getClips() {
        return videoCuts;
    }

    public List<MediaClip> getSources() {
        return videoCuts;
    }

    public List<MediaClip> getSegments() {
        return videoCuts;
    }

    public List<TimeScale> getTimeScales() {
        return timeScales;
    }

    public void setTimeScales(List<TimeScale> timeScales) {
        this.timeScales = timeScales;
    }

    public List<EffectFilter> getVideoFilters() {
        return videoFilters;
    }

    public void setVideoFilters(List<EffectFilter> videoFilters) {
        this.videoFilters = videoFilters;
    }

    /** Creates the GPU filter of each effect, in order; effects that make none are skipped. */
    public List<BasicFilter> createFilters(Context context) {
        // A new list is built on each call, and when videoFilters is null it comes back empty
        // rather than null.
        List<BasicFilter> filters = new ArrayList<>();
        if (videoFilters != null) {
            for (EffectFilter effect : videoFilters) {
                // A null entry in the effect list is passed over in the same way as an effect
                // whose createFilter returns null.
                BasicFilter filter = effect == null ? null : effect.createFilter(context);
                if (filter != null) {
                    filters.add(filter);
                }
            }
        }
        return filters;
    }

    public List<BasicFilter> getFilters(Context context) {
        return createFilters(context);
    }
}
