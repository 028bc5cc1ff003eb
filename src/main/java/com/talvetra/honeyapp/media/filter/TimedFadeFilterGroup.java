/*
 * Fades video frames in through a ColorOverlayFilter and, while an animated value is above 0.1,
 * adds an exposure boost after it. setupAnimation builds a linear keyframe animation from 0 to 1
 * over fadeDuration that reports to this group's onValueChanged. seekTo moves both that animation
 * and the overlay, so their progress stays in step. The exposure stage is created and destroyed on
 * demand under the group lock.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.animation.AnimationSet2;
import com.talvetra.honeyapp.animation.KeyframeAnimator;
import com.talvetra.honeyapp.animation.ValueListener;
import com.talvetra.molive.gui.common.view.sticker.ZKInterpolator;
import project.android.imageprocessing.filter.FilterGroup;

public class TimedFadeFilterGroup extends FilterGroup implements ValueListener, PlaybackControl {

    private ColorOverlayFilter fadeInFilter;
    private ExposureFilter transitionFilter;
    private AnimationSet2 animator;
    private long videoDuration = 0;
    private long fadeDuration = 0;

    public TimedFadeFilterGroup(long videoDuration, long fadeDuration) {
        super();
        // The overlay receives both durations and is the only stage until enableTransition inserts
        // the exposure filter after it.
        fadeInFilter = new ColorOverlayFilter(videoDuration, fadeDuration);
        fadeInFilter.addTarget(this);
        registerInitialFilter(fadeInFilter);
        registerTerminalFilter(fadeInFilter);
        this.videoDuration = videoDuration;
        this.fadeDuration = fadeDuration;
        setupAnimation();
    }

    private void enableTransition() {
        synchronized (getLockObject()) {
            if (transitionFilter == null) {
                fadeInFilter.removeTarget(this);
                // A new exposure filter is built on each enable, because disableTransition
                // destroys the old one.
                transitionFilter = new ExposureFilter(1.0f);
                fadeInFilter.addTarget(transitionFilter);
                transitionFilter.addTarget(this);
                removeTerminalFilter(fadeInFilter);
                registerTerminalFilter(transitionFilter);
            }
        }
    }

    private void disableTransition() {
        synchronized (getLockObject()) {
            if (transitionFilter != null) {
                transitionFilter.removeTarget(this);
                fadeInFilter.removeTarget(transitionFilter);
                fadeInFilter.addTarget(this);
                removeTerminalFilter(transitionFilter);
                registerTerminalFilter(fadeInFilter);
                transitionFilter.destroy();
                transitionFilter = null;
            }
        }
    }

    private void setupAnimation() {
        animator = new AnimationSet2();

        // Keyframes run from 0 at time 0 to 1 at fadeDuration. The fade duration is cast to int
        // for the animator.
        KeyframeAnimator animation = new KeyframeAnimator(this, new ZKInterpolator("LinearInterpolation"));
        animation.setDuration((int) fadeDuration);
        animation.addKeyframe(0, 0.0f);
        animation.addKeyframe((int) fadeDuration, 1.0f);
        animator.addAnimation(animation);
    }


    @Override
    public void onValueChanged(float value) {
        // Exactly 0.1 matches neither branch, so the graph stays as it is. Above 0.1 the exposure
        // is value*10+1 capped at 5: 0.2 gives 3, and 0.5 would give 6, which is capped to 5.
        if (value > 0.1) {
            enableTransition();
            transitionFilter.setExposure(value * 10 + 1 > 5 ? 5 : value * 10 + 1);
        } else if (value < 0.1) {
            disableTransition();
        }
    }

    @Override
    public void seekTo(float progress) {
        // The same progress value drives the animation that calls onValueChanged and the overlay's
        // own fade.
        animator.updateProgress(progress);
        fadeInFilter.seekTo(progress);
    }

    @Override
    public long getCurrentPosition() {
        return videoDuration;
    }

    @Override
    public long getTotalDuration() {
        return fadeDuration;
    }

}
