package com.dorviria.surfaceanimation.gui.screen.base;

/**
 * Class defines interface for handle animation start/end event
 */
public interface AnimationListener {
    /**
     * Animation begin
     */
    void onStart();

    /**
     * Animation in progress
     *
     * @param percentage current progress
     */
    void onProgress(float percentage);

    /**
     * Animation end
     */
    void onEnd();

    /**
     * Stop animation
     */
    void onStop();
}
