// Stand-in for ExoPlayer r2.4's PlaybackParameters (not served at this version): the type of a listener argument.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
