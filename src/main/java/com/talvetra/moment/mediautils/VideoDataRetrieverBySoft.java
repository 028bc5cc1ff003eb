package com.talvetra.moment.mediautils;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

/**
 * Reads frames and facts of a video file for thumbnails: the frame at a time, the frame rate, the
 * rotation and the size. The models below name a frame to load (time in ms and file).
 */
public class VideoDataRetrieverBySoft {
    private MediaMetadataRetriever retriever;
    private String path;
    private int width;
    private int height;
    private int rotation;
    private long durationMs;

    /** Opens the file; false when it can't be read. */
    public boolean init(String path) {
        release();
        this.path = path;
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            release();
            return false;
        }
        width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        durationMs = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        return true;
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The frame nearest the time (in microseconds), or null. */
    public Bitmap getFrameAtTime(long timeUs) {
        if (retriever == null) {
            return null;
        }
        try {
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Any frame the file gives (the one it picks as representative), or null. */
    public Bitmap getFallbackFrame() {
        if (retriever == null) {
            return null;
        }
        try {
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Frames per second of the video track; 0 when the file does not say. */
    public int getFrameRate() {
        if (path == null) {
            return 0;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (Exception e) {
            // falls through to the metadata
        } finally {
            extractor.release();
        }
        return retriever == null ? 0
                : parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return durationMs;
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }

    /** A frame to load: the time in ms, its index in a strip, and the file. */
    public static class FrameInfo {
        public long time;
        public int index;
        public String url;

        public FrameInfo(long time, int index, String url) {
            this.time = time;
            this.index = index;
            this.url = url;
        }

        @Override
        public String toString() {
            return time + "@" + url;
        }
    }

    /** A thumbnail of a clip strip. */
    public static class FrameModel extends FrameInfo {
        public FrameModel(long time, int index, String url) {
            super(time, index, url);
        }
    }

    /** A thumbnail of a preview strip. */
    public static class PreviewModel extends FrameInfo {
        public PreviewModel(long time, int index, String url) {
            super(time, index, url);
        }
    }

    /** A thumbnail of a range bar. */
    public static class Frame extends FrameInfo {
        public Frame(long time, int index, String url) {
            super(time, index, url);
        }
    }

    /** A decoded frame and its time. */
    public static class Node {
        public long timeUs;
        public Bitmap bitmap;
    }
}
