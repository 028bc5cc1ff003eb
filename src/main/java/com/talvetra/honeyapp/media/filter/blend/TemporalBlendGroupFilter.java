package com.talvetra.honeyapp.media.filter.blend;

import com.talvetra.framework.utils.Logger2;
import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.b.b.s;
import project.android.imageprocessing.b.e_2;

/**
 * Chains blendFilter into outputFilter and then into this group. The output is fed back as the
 * blend's previous texture, which forms a one-frame loop.
 */
public class TemporalBlendGroupFilter extends e_2 implements ValueListener {
    Logger2 utils = new Logger2(this);
    s outputFilter = new s();
    /**
     * outputFilter is passed in so the blend can read its output texture.
     */
    TemporalBlendFilter blendFilter = new TemporalBlendFilter(outputFilter);

    public TemporalBlendGroupFilter() {
        super();
        blendFilter.addTarget(outputFilter);
        outputFilter.addTarget(this);
        registerInitialFilter(blendFilter);
        registerTerminalFilter(outputFilter);
    }

    @Override
    public void onValueChanged(float value) {
        // Forwards the value to the blend filter.
        blendFilter.onValueChanged(value);
    }
}
