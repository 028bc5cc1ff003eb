/*
 * Runs three filters in a fixed chain, texture lock then zoom overlay then flash, with the group
 * itself as the final target, and animates all three from one progress value. The constructor
 * wires and registers the chain and then builds one KeyframeAnimator per filter into a shared
 * AnimationSet2. seekTo feeds a 0..1 fraction to that set. getCurrentPosition and getTotalDuration
 * expose the start time and length, which VideoEffectFilter.onPlayTimeUpdated turns into that
 * fraction.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;

public class FlashLockFilterGroup extends project.android.imageprocessing.filter.FilterGroup implements PlaybackControl {

    private FlashFilter flashFilter;
    private TextureLockFilter lockFilter;
    private ZoomOverlayFilter stopTransformFilter;
    private long startTime;
    private long duration;
    private AnimationSet2 animSet;


    public void setLockFilter(TextureLockFilter runLoader) {
        this.lockFilter = runLoader;
    }


    public void setStopTransformFilter(ZoomOverlayFilter stopTransFormFilter) {
        this.stopTransformFilter = stopTransFormFilter;
    }

    public void setFlashFilter(FlashFilter flashFilter) {
        this.flashFilter = flashFilter;
    }

    /**
     * lockFilter is registered as the group's input and flashFilter as its output. The filters
     * must exist before buildAnimations runs, because each animator is bound to the instance it is
     * given here.
     */
    public FlashLockFilterGroup(float stroke, long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
        lockFilter = new TextureLockFilter();
        flashFilter = new FlashFilter();
        stopTransformFilter = new ZoomOverlayFilter(stroke);
        lockFilter.addTarget(stopTransformFilter);
        stopTransformFilter.addTarget(flashFilter);
        flashFilter.addTarget(this);
        registerInitialFilter(lockFilter);
        registerFilter(stopTransformFilter);
        registerFilter(flashFilter);
        registerTerminalFilter(flashFilter);
        buildAnimations();
    }

    /**
     * Keyframe times are in the same units as duration, cast to int. With duration 3000, flash
     * rises from 0 at 0 to 1 at 1500 and then holds. Lock stays 0 until 500, holds 1 from 500 to
     * 1500, and ends at 0 at 3000. Zoom stays 0 until 500, rises to 1 at 1500, and then holds.
     */
    private void buildAnimations() {
        animSet = new AnimationSet2();

        KeyframeAnimator animFlash = new KeyframeAnimator(flashFilter);
        KeyframeAnimator animLock = new KeyframeAnimator(lockFilter);
        KeyframeAnimator animStopTransfrom = new KeyframeAnimator(stopTransformFilter);

        animFlash.setDuration((int) duration);
        animFlash.addKeyframe(0, 0.0f);
        animFlash.addKeyframe(1500, 1.0f);
        animFlash.addKeyframe((int) duration, 1.0f);

        animLock.setDuration((int) duration);
        animLock.addKeyframe(0, 0.0f);
        animLock.addKeyframe(500, 0.0f);
        // A second keyframe at the same time 500 makes the lock value step from 0 to 1 instead of
        // ramping.
        animLock.addKeyframe(500, 1.0f);
        animLock.addKeyframe(1500, 1.0f);
        animLock.addKeyframe((int) duration, 0.0f);

        animStopTransfrom.setDuration((int) duration);
        animStopTransfrom.addKeyframe(0, 0.0f);
        animStopTransfrom.addKeyframe(500, 0.0f);
        animStopTransfrom.addKeyframe(1500, 1.0f);
        animStopTransfrom.addKeyframe((int) duration, 1.0f);

        animSet.addAnimation(animFlash);
        animSet.addAnimation(animLock);
        animSet.addAnimation(animStopTransfrom);
    }

    @Override
    public void seekTo(float progress) {
        animSet.updateProgress(progress);
    }

    @Override
    public long getCurrentPosition() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
