// Stand-in for ExoPlayer r2.4's TrackSelectionArray (not served at this version): the number of renderers.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
