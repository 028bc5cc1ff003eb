// Stand-in for ExoPlayer r2.4's TrackSelector (not served at this version): picks the tracks to play.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
