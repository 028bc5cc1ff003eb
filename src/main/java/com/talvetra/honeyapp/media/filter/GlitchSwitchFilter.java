/*
 * Switches a GlitchFilter in and out of a pass-through chain according to a driving value. Above
 * 0.1 the GlitchFilter is spliced in after the NormalFilter at half the group size and gets the
 * value as its time source. Below 0.1 the NormalFilter feeds the group output directly again. The
 * group is rewired under the group lock.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.filter.FilterGroup;

public class GlitchSwitchFilter extends FilterGroup implements ValueListener {
    private NormalFilter passThroughFilter;
    private GlitchFilter glitchFilter;
    /**
     * Guards both switches, so the graph is rewired only when the state really changes.
     */
    boolean enabled = false;

    public GlitchSwitchFilter() {
        passThroughFilter = new NormalFilter();
        glitchFilter = new GlitchFilter();

        passThroughFilter.addTarget(this);

        registerInitialFilter(passThroughFilter);
        registerTerminalFilter(passThroughFilter);
    }

    private void enableGlitch() {
        synchronized (getLockObject()) {
            if (!enabled) {
                // Half size by integer division, e.g. 1280x720 gives 640x360, which GlitchFilter
                // also copies into its size uniforms.
                glitchFilter.setRenderSize(getWidth() / 2, getHeight() / 2);

                passThroughFilter.removeTarget(this);
                passThroughFilter.addTarget(glitchFilter);
                glitchFilter.addTarget(this);

                registerTerminalFilter(glitchFilter);
                removeTerminalFilter(passThroughFilter);
                registerFilter(passThroughFilter);

                enabled = true;
            }
        }
    }

    private void disableGlitch() {
        synchronized (getLockObject()) {
            if (enabled) {

                glitchFilter.removeTarget(this);
                passThroughFilter.removeTarget(glitchFilter);
                passThroughFilter.addTarget(this);

                registerTerminalFilter(passThroughFilter);
                removeTerminalFilter(glitchFilter);
                registerFilter(glitchFilter);

                enabled = false;
            }
        }
    }

    @Override
    public void onValueChanged(float value) {
        // A value of exactly 0.1 matches neither branch and leaves the current wiring as it is.
        if (value > 0.1) {
            enableGlitch();
            glitchFilter.onValueChanged(value);
        } else if (value < 0.1) {
            disableGlitch();
        }
    }
}
