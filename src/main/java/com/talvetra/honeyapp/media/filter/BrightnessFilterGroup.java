package com.talvetra.honeyapp.media.filter;

import project.android.imageprocessing.b.b.v;
import project.android.imageprocessing.b.e_2;
import project.android.imageprocessing.b.i;

/**
 * One brightness filter, created with 1.0f, serves as both the initial and the terminal filter of
 * the group.
 */
public class BrightnessFilterGroup extends e_2 {
    i filter;
    v brightnessFilter = new v(1.0f);

    public BrightnessFilterGroup() {
        registerInitialFilter(brightnessFilter);
        registerTerminalFilter(brightnessFilter);
    }

}
