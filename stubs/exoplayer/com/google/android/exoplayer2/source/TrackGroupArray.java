// Stand-in for ExoPlayer r2.4's TrackGroupArray (not served at this version): the number of track groups.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
