/*
 * Overlays an enlarged, half-resolution copy of the frame on itself, with strength driven by an
 * animated value. Frames always enter through blurFilter, which is a plain NormalFilter.
 * onValueChanged switches the graph between a direct path from blurFilter to the group's output
 * and a path through the scaled copy and blend. Each rewiring runs under the group lock, and the
 * enabled flag stops either switch from running twice.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.animation.ValueListener;
import project.android.imageprocessing.b.a.AlphaBlendFilter;
import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.filter.FilterGroup;

/**
 * 给画面叠加一个缩放后的阴影
 */
public class ShadowFilterGroup extends FilterGroup implements ValueListener {

    NormalFilter blurFilter;
    ScaleFilter shadowFilter;
    AlphaBlendFilter shadowBlend;

    /**
     * Upper end of the scale range. onValueChanged maps its input into baseScale..shadowScale.
     */
    private final float shadowScale = 1.3f;
    private final float baseScale = 1;

    private boolean enabled = false;

    public ShadowFilterGroup() {
        super();

        blurFilter = new NormalFilter();
        shadowFilter = new ScaleFilter();
        shadowBlend = new AlphaBlendFilter(0.2f);

        blurFilter.addTarget(this);
        registerInitialFilter(blurFilter);
        registerTerminalFilter(blurFilter);

    }

    private void enableShadow() {

        synchronized (getLockObject()) {
            if (!enabled) {
                blurFilter.removeTarget(this);
                removeTerminalFilter(blurFilter);
                registerFilter(blurFilter);
                // The scale and blend stages render at half the group's current size, so the size
                // must be known before the shadow is first enabled.
                shadowFilter.setRenderSize(getWidth() / 2, getHeight() / 2);
                shadowBlend.setRenderSize(getWidth() / 2, getHeight() / 2);
                blurFilter.addTarget(shadowFilter);
                shadowFilter.addTarget(shadowBlend);
                blurFilter.addTarget(shadowBlend);
                // Input 0 is the unscaled frame and input 1 is the scaled copy. The blend filter
                // was built with 0.2.
                shadowBlend.registerFilterLocation(blurFilter, 0);
                shadowBlend.registerFilterLocation(shadowFilter, 1);
                shadowBlend.addTarget(this);
                registerTerminalFilter(shadowBlend);
                registerFilter(shadowFilter);
                enabled = true;
            }
        }
    }

    private void disableShadow() {
        synchronized (getLockObject()) {
            if (enabled) {
                blurFilter.removeTarget(shadowFilter);
                blurFilter.removeTarget(shadowBlend);
                shadowFilter.removeTarget(shadowBlend);
                shadowBlend.removeTarget(this);
                removeTerminalFilter(shadowBlend);
                registerFilter(shadowBlend);
                blurFilter.addTarget(this);
                registerTerminalFilter(blurFilter);
                enabled = false;
            }
        }
    }


    public void setShadowScale(float scale) {
        shadowFilter.setScale(scale);
    }


    @Override
    public void onValueChanged(float value) {
        // Only values strictly between 0.1 and 1 show the shadow. For example, 0.5 gives a scale
        // of 1 + 0.5*0.3 = 1.15, while 0.1, 1 or higher removes it.
        if (value > 0.1 && value < 1) {
            enableShadow();
            setShadowScale(baseScale + value * (shadowScale - baseScale));
        } else {
            disableShadow();
        }
    }
}
