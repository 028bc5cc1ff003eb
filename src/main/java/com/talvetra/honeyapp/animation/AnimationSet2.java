/*
 * Pushes one progress value to every added KeyframeAnimator in insertion order, so they all
 * advance together.
 */
package com.talvetra.honeyapp.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet2 {
    private List<KeyframeAnimator> animations = new ArrayList<>();

    public void addAnimation(KeyframeAnimator animator)
    {
        animations.add(animator);
    }

    public void updateProgress(float progress)
    {
        for (KeyframeAnimator animator : animations)
        {
            animator.setProgress(progress);
        }
    }
}
