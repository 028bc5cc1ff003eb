package com.talvetra.honeyapp.media;

import com.dorviria.mcamera.mask.TriggerBlendFilter;

public class ForcedBlendFilter extends TriggerBlendFilter {

    public ForcedBlendFilter() {
        super(3);
    }

    /**
     * The argument is ignored, so blending always stays on.
     */
    @Override
    public void setBlend(boolean onBlend) {
        super.setBlend(true);
    }
}
