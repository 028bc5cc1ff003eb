/*
 * Callback that receives each value computed by KeyframeAnimator.setProgress.
 */
package com.talvetra.honeyapp.animation;

public interface ValueListener {
    void onValueChanged(float value);
}
