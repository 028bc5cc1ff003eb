package com.talvetra.honeyapp.arcore.filter;

import com.dorviria.mcamera.mask.XEngineBlendFilter;

/**
 * Blend filter with a fixed number of inputs. ArGroupFilter uses 3, one for each registered
 * location.
 */
public class ArBlendFilter extends XEngineBlendFilter {
    public ArBlendFilter(int numFilters) {
        super(numFilters);

    }
}
