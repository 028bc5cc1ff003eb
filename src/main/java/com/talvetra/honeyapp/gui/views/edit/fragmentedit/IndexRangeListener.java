/*
 * Callback that reports a new pair of visible start and end indices.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

public interface IndexRangeListener {

    void onRangeChanged(int visibleStart, int visibleEnd);
}
