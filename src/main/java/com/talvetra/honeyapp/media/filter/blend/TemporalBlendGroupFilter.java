/*
 * Wraps the blend filter in a group whose output stage also supplies the blend's previous frame,
 * closing a feedback loop. Frames enter the blend filter, pass to a plain output filter and leave
 * the group from there. Strength changes are forwarded to the blend filter.
 */
package com.talvetra.honeyapp.media.filter.blend;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.filter.FilterGroup;

public class TemporalBlendGroupFilter extends FilterGroup implements ValueListener {
    TaggedLogger utils = new TaggedLogger(this);
    NormalFilter outputFilter = new NormalFilter();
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
        blendFilter.onValueChanged(value);
    }
}
