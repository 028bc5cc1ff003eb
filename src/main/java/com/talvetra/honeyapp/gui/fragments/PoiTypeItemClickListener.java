/*
 * Captures one PoiTypeItem with six values (label, index, category, category index, code and name)
 * when it is created. Each click passes all of them, plus the clicked view, to the static
 * PoiTypeItem.lambda$new$0. Every field is final, so each click sees exactly the values given to
 * create.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.view.View;

final class PoiTypeItemClickListener implements View.OnClickListener {

    private final PoiTypeFragment.PoiTypeItem item;
    private final String label;
    private final int index;
    private final PoiTypeFragment.PoiTypeCategory category;
    private final int categoryIndex;
    private final String code;
    private final String name;

    private PoiTypeItemClickListener(PoiTypeFragment.PoiTypeItem item, String label, int index, PoiTypeFragment.PoiTypeCategory category, int categoryIndex, String code, String name) {
        this.item = item;
        this.label = label;
        this.index = index;
        this.category = category;
        this.categoryIndex = categoryIndex;
        this.code = code;
        this.name = name;
    }

    /**
     * Arguments must keep the same order as the constructor and the call in onClick; code and name
     * are adjacent Strings, so swapping them would still compile.
     */
    public static View.OnClickListener create(PoiTypeFragment.PoiTypeItem item, String label, int index, PoiTypeFragment.PoiTypeCategory category, int categoryIndex, String code, String name) {
        return new PoiTypeItemClickListener(item, label, index, category, categoryIndex, code, name);
    }

    @Override
    public void onClick(View view) {
        PoiTypeFragment.PoiTypeItem.lambda$new$0(item, label, index, category, categoryIndex, code, name, view);
    }
}
