/*
 * Click listener that hands each clicked view to the bar's performIndicatorJumpIfNeed. Each call
 * to create binds a new listener to one bar.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.view.View;

final class SeekBarClickListener implements View.OnClickListener {

    private final VideoRecyclerEditSeekBar bar;

    private SeekBarClickListener(VideoRecyclerEditSeekBar bar) {
        this.bar = bar;
    }

    public static View.OnClickListener create(VideoRecyclerEditSeekBar bar) {
        return new SeekBarClickListener(bar);
    }

    @Override
    public void onClick(View view) {
        bar.performIndicatorJumpIfNeed(view);
    }
}
