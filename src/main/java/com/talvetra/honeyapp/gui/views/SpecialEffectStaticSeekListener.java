/*
 * Range-change route into SpecialEffectFragment that holds no fragment: one shared instance passes
 * only visibleStart and visibleEnd to the static access$9600.
 */
package com.talvetra.honeyapp.gui.views;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.IndexRangeListener;

final class SpecialEffectStaticSeekListener
        implements IndexRangeListener {
    private static final SpecialEffectStaticSeekListener INSTANCE = new SpecialEffectStaticSeekListener();

    private SpecialEffectStaticSeekListener() {
    }

    public static IndexRangeListener getInstance() {
        return INSTANCE;
    }

    public void onRangeChanged(int visibleStart, int visibleEnd) {
        SpecialEffectFragment.access$9600(visibleStart, visibleEnd);
    }
}
