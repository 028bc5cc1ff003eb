/*
 * Builds a small EditProject that previews either one clip or the cut from one clip into the next.
 * buildTransition copies source paths, cut start times, durations and speeds from the VideoClip
 * models into MediaClip ranges inside a VideoEffects. It also sets the transition indexes the
 * project carries.
 */
package com.talvetra.honeyapp.foundation.util;

import com.talvetra.honeyapp.gui.views.edit.model.TextEffect;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.moment.mediautils.model.EditProject;
import com.talvetra.moment.mediautils.model.EffectFilter;
import com.talvetra.moment.mediautils.model.MediaClip;
import com.talvetra.moment.mediautils.model.TimeScale;
import com.talvetra.moment.mediautils.model.VideoEffects;

import java.util.ArrayList;
import java.util.List;

public class TransitionBuilder {

    public static EditProject buildTransitions(List<VideoClip> videoModels, List<TextEffect> effects) {
        return null;
    }


    public static EditProject buildTransition(VideoClip premodel, VideoClip videoModel){
        // ft is the 400 ms tail taken from the previous clip, and duration is the 1,200 ms taken
        // from the next one.
        int ft = 400;
        int duration = 1200;
        EditProject project = new EditProject();
        if (premodel != null && videoModel != null) {
            // When both clips are present, the indexes are {0, the next clip's index}; otherwise
            // they are just {0}.
            project.setTransactionIndexes(new int[]{0, videoModel.getTransactionIndex()});
        } else {
            project.setTransactionIndexes(new int[]{0});
        }
        // With no videoModel, the project carries only the indexes and no effects.
        if (videoModel != null) {
            VideoEffects ve = new VideoEffects();
            List<MediaClip> cuts = new ArrayList<>();
            project.setEffects(ve);
            ve.setVideoCuts(cuts);
            if (premodel != null) {
                // The range ends where the previous cut ends in source time, start plus duration
                // times speed; e.g. start 1,000, duration 3,000 and speed 1 give 3,600 to 4,000.
                MediaClip premediaClip = new MediaClip(premodel.getVideoPath(), (long) (premodel.getCutStartTime() + premodel.getCutDuration() * premodel.getSpeed() - ft), (long) (premodel.getCutStartTime() + premodel.getCutDuration() * premodel.getSpeed()));
                cuts.add(premediaClip);

                // The next clip's range spans 1,200 ms divided by its speed; at speed 1 and start
                // 0 it runs from 0 to 1,200.
                MediaClip firstMediaClip = new MediaClip(videoModel.getVideoPath(), videoModel.getCutStartTime(), (long) (videoModel.getCutStartTime() + duration / videoModel.getSpeed()));
                cuts.add(firstMediaClip);

            } else {

                // Without a previous clip, the single cut covers the whole clip, from its start to
                // start plus duration times speed.
                MediaClip mediaClip = new MediaClip(videoModel.getVideoPath(), videoModel.getCutStartTime(), (long) (videoModel.getCutStartTime() + videoModel.getCutDuration() * videoModel.getSpeed()));
                cuts.add(mediaClip);
            }
            //TODO:时间是否要调成1000
            if (premodel == null) {
                List<TimeScale> timeScales = new ArrayList<>();
                ve.setTimeScales(timeScales);
                // A single TimeScale starting at 0 and spanning the cut's duration times speed
                // applies the clip's speed to the whole preview.
                TimeScale ts = new TimeScale(0, (long) ((videoModel.getCutDuration() * videoModel.getSpeed()) + (premodel == null ? 0 : ft)), videoModel.getSpeed());
                timeScales.add(ts);
            }
            // An empty filter list is set, so the effects carry no filters.
            List<EffectFilter> effectFilters = new ArrayList<>();
            ve.setVideoFilters(effectFilters);
            project.setEffects(ve);
        }

        return project;
    }
}
