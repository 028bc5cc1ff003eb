/*
 * Abstract reader of encoded samples. An implementation opens a path, reports its track formats
 * and selects a track. Then it fills buffers and BufferInfo with each sample.
 */
package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class MediaReader {

    public abstract boolean setDataSource(String srcPath);

    public abstract boolean isMimeSupported(String mime);

    public abstract boolean selectTrack(MediaFormat format);

    public abstract void start();

    public abstract List<MediaFormat> getTrackFormats();

    /**
     * Defaults to the first track.
     */
    public int getTrackIndex(){
        return 0;
    }

    public abstract int readSample(ByteBuffer targetBuf, MediaCodec.BufferInfo bufferInfo);

    public abstract void seekTo(long seekto);

}
