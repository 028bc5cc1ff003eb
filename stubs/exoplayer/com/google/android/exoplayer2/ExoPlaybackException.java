// Stand-in for ExoPlayer r2.4's ExoPlaybackException (not served at this version): a playback failure.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message) {
        super(message);
    }
}
