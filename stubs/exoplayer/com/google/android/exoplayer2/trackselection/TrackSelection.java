// Stand-in for ExoPlayer r2.4's TrackSelection (not served at this version): a selected track, made by its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
