/*
 * Contract for a video player fed a Uri, which reports state changes, errors and video size
 * changes to listeners. Playback states run from 1 to 4 and scale modes from 0 to 3.
 */
package com.talvetra.framework.view.videoviews;

import android.net.Uri;
import com.talvetra.honeyapp.player.ScalableType;

public interface VideoPlayer {

    interface PlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

    }

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;


    int SCALE_NONE = 0;
    int SCALE_CROP = 1;
    int SCALE_FIT = 2;

    int SCALE_STRETCH = 3;

    /**
     * Loop and mute are plain small values, while the buffer flags are single bits, 1 << 8 = 256
     * and 1 << 16 = 65536.
     */
    int  FLAG_LOOP=2;
    int FLAG_MUTE=3;
    int FLAG_BUFFER_LARGE = 1 << 16;
    int FLAG_BUFFER_SMALL = 1 << 8;


    void setVideoSize(int sizeWidth, int sizeHeight);

    void setVideoUri(Uri videoUri);

    void seekTo(long positionMs);

    void addPlayerListener(PlayerListener listener);

    boolean hasSurface();

    int getTrackInfo(int flagVideo);

    void stop();

    void removePlayerListener(PlayerListener listener);

    boolean isPrepared();

    void release();

    long getCurrentPosition();

    long getDuration();

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    void setScalableType(ScalableType smallVideoContainImage);

}
