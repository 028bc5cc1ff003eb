/*
 * Passes frames through a single brightness filter created with 1.0f, registered as both the first
 * and the last stage of the group.
 */
package com.talvetra.honeyapp.media.filter;

import project.android.imageprocessing.b.b.BrightnessFilter;
import project.android.imageprocessing.filter.FilterGroup;
import project.android.imageprocessing.filter.TransformFilter;

public class BrightnessFilterGroup extends FilterGroup {
    TransformFilter filter;
    BrightnessFilter brightnessFilter = new BrightnessFilter(1.0f);

    public BrightnessFilterGroup() {
        registerInitialFilter(brightnessFilter);
        registerTerminalFilter(brightnessFilter);
    }

}
