/*
 * Wraps the platform SeekBar listener so that one listener gets capped user drags, reported as
 * ticks. setOnSeekChangeListener installs an inner OnSeekBarChangeListener that first applies
 * lastValidProgress and then passes each accepted change on as both a progress change and a
 * section change. The cap is read on every change, so setLastValidProgress works whether it is
 * called before or after the listener is set.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The speed picker's bar: a SeekBar whose positions are ticks. The user cannot drag past the last
 * valid tick (0: no limit); the listener hears the tick, the start and the end of a drag.
 */
public class IndicatorSeekBar extends SeekBar {

    public interface OnSeekChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    /**
     * Highest progress a user drag may reach; 0 or less turns the cap off. Progress set from code
     * is never capped.
     */
    private int lastValidProgress;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLastValidProgress(int progress) {
        lastValidProgress = progress;
    }

    /**
     * Replaces any listener given through setOnSeekBarChangeListener. With a null listener the cap
     * still applies, but nothing is reported.
     */
    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A drag past the cap snaps back, e.g. cap 3 and a drag to 5 set 3. That
                // setProgress call comes back into this method with fromUser false, which then
                // reports 3, so the listener never hears 5.
                if (fromUser && lastValidProgress > 0 && progress > lastValidProgress) {
                    setProgress(lastValidProgress);
                    return;
                }
                if (listener != null) {
                    // The float progress is the same int, and the tick text is always null.
                    listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
                    listener.onSectionChanged(IndicatorSeekBar.this, progress, null, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this, getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }
}
