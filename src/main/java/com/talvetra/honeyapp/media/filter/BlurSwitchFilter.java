/*
 * Switches an ExposureFilter stage in and out of a pass-through chain according to a driving
 * value. Above 0.1 the ExposureFilter is spliced in after the NormalFilter at a quarter of the
 * group size, and it receives the value. Below 0.1 the direct path returns. The group is rewired
 * under the group lock, and the filterActive flag makes each switch take effect only once.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.filter.FilterGroup;

public class BlurSwitchFilter extends FilterGroup implements ValueListener {
    private ExposureFilter blurFilter;
    private NormalFilter passThroughFilter;
    /**
     * True while the ExposureFilter is spliced in; it guards both switches, so repeated calls in
     * the same direction leave the graph alone.
     */
    private boolean filterActive = false;

    public BlurSwitchFilter() {
        blurFilter = new ExposureFilter(1.0f);
        passThroughFilter = new NormalFilter();
        passThroughFilter.addTarget(this);

        registerInitialFilter(passThroughFilter);
        registerTerminalFilter(passThroughFilter);
    }

    private void enableBlur() {
        synchronized (getLockObject()) {
            if (!filterActive) {
                // Quarter size by integer division, e.g. a 1280x720 group renders this stage at
                // 320x180.
                blurFilter.setRenderSize(getWidth() / 4, getHeight() / 4);

                passThroughFilter.removeTarget(this);
                passThroughFilter.addTarget(blurFilter);
                blurFilter.addTarget(this);

                registerTerminalFilter(blurFilter);
                removeTerminalFilter(passThroughFilter);
                registerFilter(passThroughFilter);

                filterActive = true;
            }
        }
    }

    private void disableBlur() {
        synchronized (getLockObject()) {
            if (filterActive) {

                blurFilter.removeTarget(this);
                passThroughFilter.removeTarget(blurFilter);
                passThroughFilter.addTarget(this);

                registerTerminalFilter(passThroughFilter);
                removeTerminalFilter(blurFilter);
                registerFilter(blurFilter);

                filterActive = false;
            }
        }
    }

    @Override
    public void onValueChanged(float value) {
        // A value of exactly 0.1 matches neither branch and leaves the current wiring as it is.
        if (value > 0.1) {
            enableBlur();
            blurFilter.onValueChanged(value);
        } else if (value < 0.1) {
            disableBlur();
        }
    }
}
