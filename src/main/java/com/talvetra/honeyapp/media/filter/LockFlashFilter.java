/*
 * Filter group that sends one input to two TextureLockFilters and merges both outputs in a
 * MergeFilter. A keyframe timeline drives the two lock filters and the merge filter, each of which
 * listens to its own animator. seekTo advances the timeline and, depending on which interval the
 * progress falls in, swaps which lock filter occupies merge slot 0.
 */
package com.talvetra.honeyapp.media.filter;

import android.graphics.PointF;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;

import java.util.ArrayList;
import java.util.List;

public class LockFlashFilter extends project.android.imageprocessing.filter.FilterGroup implements PlaybackControl {
    TaggedLogger logger = new TaggedLogger(this);
    private long startDelay;
    private long duration;
    /**
     * Each point is an interval, with x as its start and y as its end, both as fractions of
     * duration: 0–0.10, 0.25–0.35, 0.5–0.6 and 0.75–0.85.
     */
    private List<PointF> keyframePoints = new ArrayList<>();
    private AnimationSet2 timeline = new AnimationSet2();

    private TextureLockFilter lockFilter1;
    private TextureLockFilter lockFilter2;
    private MergeFilter mergeFilter;

    public LockFlashFilter(long start, long duration) {
        startDelay = start;
        this.duration = duration;

        project.android.imageprocessing.filter.basic.NormalFilter normalFilter = new project.android.imageprocessing.filter.basic.NormalFilter();
        lockFilter1 = new TextureLockFilter();
        lockFilter2 = new TextureLockFilter();
        normalFilter.addTarget(lockFilter1);
        normalFilter.addTarget(lockFilter2);

        mergeFilter = new MergeFilter();
        lockFilter1.addTarget(mergeFilter);
        lockFilter2.addTarget(mergeFilter);

        mergeFilter.registerFilterLocation(lockFilter1, 0);
        mergeFilter.registerFilterLocation(lockFilter2, 1);

        mergeFilter.addTarget(this);

        registerInitialFilter(normalFilter);
        registerFilter(lockFilter1);
        registerFilter(lockFilter2);
        registerTerminalFilter(mergeFilter);

        initKeyframes();
    }


    /**
     * Worked example with duration 1000. animLock2 keys at 100→1, 250→1, 251→0, 600→1, 750→1 and
     * 751→0. animLock1 keys at 350→1, 500→1, 501→0, 850→1, 1000→1 and 1001→0. animFlash keys, for
     * each interval, start→0, end→1 and end+1→0.
     */
    private void initKeyframes() {
        keyframePoints.clear();
        keyframePoints.add(new PointF(0, 0.10f));
        keyframePoints.add(new PointF(0.25f, 0.35f));
        keyframePoints.add(new PointF(0.5f, 0.60f));
        keyframePoints.add(new PointF(0.75f, 0.85f));

        KeyframeAnimator animLock1 = new KeyframeAnimator(lockFilter1);
        KeyframeAnimator animLock2 = new KeyframeAnimator(lockFilter2);
        KeyframeAnimator animFlash = new KeyframeAnimator(mergeFilter);
        animLock1.setDuration((int) duration);
        animLock2.setDuration((int) duration);
        animFlash.setDuration((int) duration);

        animLock2.addKeyframe((int) (keyframePoints.get(0).y * duration), 1f);
        animLock2.addKeyframe((int) (keyframePoints.get(1).x * duration), 1f);
        animLock2.addKeyframe((int) (keyframePoints.get(1).x * duration + 1), 0f);

        animLock2.addKeyframe((int) (keyframePoints.get(2).y * duration), 1f);
        animLock2.addKeyframe((int) (keyframePoints.get(3).x * duration), 1f);
        animLock2.addKeyframe((int) (keyframePoints.get(3).x * duration + 1), 0f);

        animLock1.addKeyframe((int) (keyframePoints.get(1).y * duration), 1f);
        animLock1.addKeyframe((int)(keyframePoints.get(2).x * duration), 1f);
        animLock1.addKeyframe((int)(keyframePoints.get(2).x * duration + 1), 0f);
        animLock1.addKeyframe((int) (keyframePoints.get(3).y * duration), 1f);
        // The last lock1 keyframe drops to 0 one millisecond past duration.
        animLock1.addKeyframe((int) (1 * duration), 1f);
        animLock1.addKeyframe((int) (1 * duration + 1), 0f);

        for (int i = 0; i < keyframePoints.size(); i++) {
            PointF p = keyframePoints.get(i);
            animFlash.addKeyframe((int) (p.x * duration), 0f);
            animFlash.addKeyframe((int) (p.y * duration), 1f);
            animFlash.addKeyframe((int) (p.y * duration + 1), 0f);
        }
        timeline.addAnimation(animFlash);
        timeline.addAnimation(animLock1);
        timeline.addAnimation(animLock2);
    }


    @Override
    public void seekTo(float progress) {
        timeline.updateProgress(progress);
        int index = 0;
        for (PointF pointRange : keyframePoints) {
            float start = pointRange.x;
            float end = pointRange.y;
            if (progress > start && progress < end) {
                if (index % 2 != 0) {
                    mergeFilter.registerFilterLocation(lockFilter1, 0);
                    mergeFilter.registerFilterLocation(lockFilter2, 1);
                } else {
                    mergeFilter.registerFilterLocation(lockFilter2, 0);
                    mergeFilter.registerFilterLocation(lockFilter1, 1);
                }
                break;
            }
            index++;
        }
        logger.debug("xyz: progress = " + progress);
        logger.debug("xyz: lock1 = " + lockFilter1.isTextureLocked());
        logger.debug("xyz: lock2 = " + lockFilter2.isTextureLocked());
    }

    @Override
    public long getCurrentPosition() {
        // Returns the start delay fixed at construction, not a moving playhead.
        return startDelay;
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }


}
