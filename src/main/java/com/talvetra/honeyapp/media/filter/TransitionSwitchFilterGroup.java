/*
 * Picks one stage per incoming frame from the sign of progress and makes it the group's only
 * initial and terminal filter, creating the blur and exposure stages only when they are first
 * needed. newTextureReady records the frame size, swaps the stage under the group lock, and only
 * then passes the texture on, so each frame already runs through the stage that matches the
 * current progress. Positive progress is used directly as the blur size; negative progress becomes
 * an exposure of twice its magnitude.
 */
package com.talvetra.honeyapp.media.filter;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.filter.FilterGroup;
import project.android.imageprocessing.source.TextureSource;

/**
 * you can use me to  let slide blur or exposure
 * my mode:
 * if progress == 0 then use pass through filter
 * if progress >0 then use blur filter
 * if progress <0 then use exposure filter
 */
public class TransitionSwitchFilterGroup extends FilterGroup {

    private static final int TYPE_PASS_THROUGH = 0;
    private static final int TYPE_BLUR = 1;
    private static final int TYPE_EXPOSURE = 2;

    private ExposureFilter exposureFilter;
    private BlurFilter blurFilter;
    /**
     * Tracks the wired stage. Each use method returns early when the mode already matches, so the
     * graph is rewired only when the sign of progress changes.
     */
    private int mode = TYPE_PASS_THROUGH;
    private float progress = 0.0f;
    private NormalFilter passThroughFilter = new NormalFilter();
    private BasicFilter currentFilter;

    public TransitionSwitchFilterGroup() {

        registerInitialFilter(passThroughFilter);
        passThroughFilter.addTarget(this);
        registerTerminalFilter(passThroughFilter);
        currentFilter = passThroughFilter;


    }

    /**
     * Linear interpolation from a to b: progress 0.25 between 0 and 2 gives 0.5.
     */
    float lerp(float progress, float a, float b) {
        return (b - a) * progress + a;
    }


    public void setProgress(float process) {
        this.progress = process;
    }

    /**
     * Unhooks the stage from the group's output and from both roles; the object itself is kept for
     * reuse.
     */
    private void removeCurrentFilter() {
        if (currentFilter != null) {
            currentFilter.removeTarget(this);
            removeTerminalFilter(currentFilter);
            removeInitialFilter(currentFilter);
        }
    }

    private void addCurrentFilter() {
        registerInitialFilter(currentFilter);
        currentFilter.addTarget(this);
        registerTerminalFilter(currentFilter);
    }

    private void usePassThrough() {
        if (mode != TYPE_PASS_THROUGH) {
            mode = TYPE_PASS_THROUGH;

            removeCurrentFilter();

            if (passThroughFilter == null) {
                passThroughFilter = new NormalFilter();
            }
            currentFilter = passThroughFilter;

            addCurrentFilter();

        }
    }

    private void useBlur() {
        if (mode != TYPE_BLUR) {
            mode = TYPE_BLUR;

            removeCurrentFilter();

            if (blurFilter == null) {
                blurFilter = new BlurFilter(0.0f);
            }

            currentFilter = blurFilter;

            addCurrentFilter();
        }
    }

    private void useExposure() {
        if (mode != TYPE_EXPOSURE) {
            mode = TYPE_EXPOSURE;

            removeCurrentFilter();


            if (exposureFilter == null) {
                exposureFilter = new ExposureFilter(0.0f);
                // The render size is set once, at half the group's size taken from the current
                // frame, and is not updated if later frames change size.
                exposureFilter.setRenderSize(getWidth() / 2, getHeight() / 2);
            }

            currentFilter = exposureFilter;

            addCurrentFilter();

        }
    }

    /**
     * Destroys and drops every stage except the one currently wired in, which this method does not
     * destroy; the use methods recreate a null stage if the group is used again.
     */
    @Override
    public synchronized void destroy() {
        super.destroy();
        if (exposureFilter != null && currentFilter != exposureFilter) {
            exposureFilter.destroy();
            exposureFilter = null;
        }

        if (blurFilter != null && currentFilter != blurFilter) {
            blurFilter.destroy();
            blurFilter = null;
        }

        if (passThroughFilter != null && currentFilter != passThroughFilter) {
            passThroughFilter.destroy();
            passThroughFilter = null;
        }
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        synchronized (getLockObject()) {
            // Only exact zero selects pass-through. For example, progress 0.5 gives blur size 0.5,
            // and -0.3 gives exposure lerp(0.3, 0, 2) = 0.6.
            if (progress == 0) {
                usePassThrough();
            } else if (progress > 0) {
                useBlur();

                blurFilter.setBlurSize(progress);
            } else {
                useExposure();

                exposureFilter.setExposure(lerp(Math.abs(progress), 0, 2.0f));
            }
        }
        // The texture is forwarded after the swap, so this frame reaches the newly wired stage.
        super.newTextureReady(texture, source, newData);
    }
}
