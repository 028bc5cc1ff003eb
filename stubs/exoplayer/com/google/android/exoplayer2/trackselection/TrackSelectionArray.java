// Stand-in for ExoPlayer r2.4's TrackSelectionArray (not served at this version): the type of a listener argument.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
