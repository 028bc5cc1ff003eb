// Stand-in for ExoPlayer r2.4's TrackGroupArray (not served at this version): the type of a listener argument.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
