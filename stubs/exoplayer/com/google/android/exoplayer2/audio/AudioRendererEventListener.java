// Stand-in for ExoPlayer r2.4's AudioRendererEventListener (not served at this version): told of the audio output.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
    void onAudioSessionId(int audioSessionId);
}
