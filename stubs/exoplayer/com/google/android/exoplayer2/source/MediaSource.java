// Stand-in for ExoPlayer r2.4's MediaSource (not served at this version): what the player plays, one or more windows.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
