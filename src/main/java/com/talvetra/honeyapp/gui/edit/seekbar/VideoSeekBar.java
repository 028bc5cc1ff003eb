package com.talvetra.honeyapp.gui.edit.seekbar;

/**
 * A bar that shows how far a video has played and lets the user drag it; the drag is reported as
 * state 0 (touch down), 1 (moving) or 2 (released) with the position in the video.
 */
public interface VideoSeekBar {

    interface OnSeekChangeListener {
        void onSeekChange(int state, long progress);
    }

    void setMax(long max);

    /** threadMode 0: the caller is on the main thread; otherwise the bar posts the change to it. */
    void setProgress(long progress, int threadMode);

    void setOnSeekChangeListener(OnSeekChangeListener listener);
}
