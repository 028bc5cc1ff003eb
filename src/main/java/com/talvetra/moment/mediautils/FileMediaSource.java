/*
 * Scans a local file's tracks once, at open, to pick the first video and the first audio track
 * that the flags allow, to keep their formats and to find the longest track duration. open scans
 * with a temporary extractor and releases it before returning, so each decode pass must get its
 * own extractor from createExtractor, which reopens the stored path. Width, height and rotation
 * come from the kept video format and are 0 when there is no such format or no such key. release
 * only forgets the tracks and formats; path and duration stay set.
 */
package com.talvetra.moment.mediautils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/** A media source read from a local file with the platform extractor. */
public class FileMediaSource extends MediaSource {
    /**
     * Bit flags for open, tested with &, so 17 asks for both video and audio.
     */
    public static final int FLAG_VIDEO = 1;
    public static final int FLAG_AUDIO = 16;

    private String path;
    /**
     * -1 means that no track of this kind was picked.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    /**
     * Microseconds. It is the largest duration of all tracks with a mime type, including tracks
     * that were not picked.
     */
    private long duration;

    @Override
    public boolean open(String path, int flags) {
        this.path = path;
        MediaExtractor extractor = createExtractor();
        if (extractor == null) {
            if (errorListener != null) {
                // The error is reported with code -1 and this source's index.
                errorListener.onError(-1, index, "can't open " + path);
            }
            return false;
        }
        try {
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                // Only the first matching track of each kind is taken, because a track index of 0
                // or more blocks later ones.
                if ((flags & FLAG_VIDEO) != 0 && videoTrack < 0 && mime.startsWith("video/")) {
                    videoTrack = i;
                    videoFormat = format;
                } else if ((flags & FLAG_AUDIO) != 0 && audioTrack < 0 && mime.startsWith("audio/")) {
                    audioTrack = i;
                    audioFormat = format;
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
        } finally {
            // The scanning extractor is released on every exit, including an exception; decoding
            // makes new extractors.
            extractor.release();
        }
        // Succeeds when at least one requested kind was found; for example, flags 16 on a file
        // with video only returns false.
        return videoTrack >= 0 || audioTrack >= 0;
    }

    /** A new extractor on the file, or null when it can't be read. */
    @Override
    public MediaExtractor createExtractor() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return extractor;
        } catch (Exception e) {
            // Any failure to set the data source releases the half-made extractor and gives null.
            extractor.release();
            return null;
        }
    }

    @Override
    public int getVideoTrack() {
        return videoTrack;
    }

    @Override
    public int getAudioTrack() {
        return audioTrack;
    }

    @Override
    public MediaFormat getVideoFormat() {
        return videoFormat;
    }

    @Override
    public MediaFormat getAudioFormat() {
        return audioFormat;
    }

    @Override
    public int getWidth() {
        return intOf(videoFormat, MediaFormat.KEY_WIDTH);
    }

    @Override
    public int getHeight() {
        return intOf(videoFormat, MediaFormat.KEY_HEIGHT);
    }

    @Override
    public int getRotation() {
        return intOf(videoFormat, "rotation-degrees");
    }

    @Override
    public long getDuration() {
        return duration;
    }

    private static int intOf(MediaFormat format, String key) {
        return format != null && format.containsKey(key) ? format.getInteger(key) : 0;
    }

    @Override
    public void release() {
        // Track indices go back to -1, so callers see no tracks afterwards; path and duration are
        // kept.
        videoTrack = -1;
        audioTrack = -1;
        videoFormat = null;
        audioFormat = null;
    }
}
