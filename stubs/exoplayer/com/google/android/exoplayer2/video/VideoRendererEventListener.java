// Stand-in for ExoPlayer r2.4's VideoRendererEventListener (not served at this version): told of the video output.
package com.google.android.exoplayer2.video;

import android.view.Surface;

public interface VideoRendererEventListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame(Surface surface);
}
