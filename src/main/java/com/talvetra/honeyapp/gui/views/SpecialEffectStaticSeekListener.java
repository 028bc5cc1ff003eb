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

    public void onRangeChanged(int paramInt1, int paramInt2) {
        SpecialEffectFragment.access$9600(paramInt1, paramInt2);
    }
}
