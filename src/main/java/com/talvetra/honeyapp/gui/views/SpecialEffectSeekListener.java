/*
 * Routes range changes to SpecialEffectFragment: each instance holds one fragment and passes it,
 * with the new visibleStart and visibleEnd indices, to the fragment's static access$9400.
 */
package com.talvetra.honeyapp.gui.views;

import com.talvetra.honeyapp.gui.views.edit.fragmentedit.IndexRangeListener;

final class SpecialEffectSeekListener
        implements IndexRangeListener {
    private final SpecialEffectFragment fragment;

    private SpecialEffectSeekListener(SpecialEffectFragment specialEffectFragment) {
        this.fragment = specialEffectFragment;
    }

    public static IndexRangeListener create(SpecialEffectFragment specialEffectFragment) {
        return new SpecialEffectSeekListener(specialEffectFragment);
    }

    public void onRangeChanged(int visibleStart, int visibleEnd) {
        SpecialEffectFragment.access$9400(this.fragment, visibleStart, visibleEnd);
    }
}
