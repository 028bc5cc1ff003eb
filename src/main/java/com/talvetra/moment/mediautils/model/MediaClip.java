/*
 * One clip of the video track, as a file path and a millisecond span. EditProject falls back to
 * the first clip's path when it has no media path of its own, and VideoPreviewInput sums the clip
 * spans into the preview duration.
 */
package com.talvetra.moment.mediautils.model;

import java.io.Serializable;

/** One piece of a source file on the timeline: the file and the span [start, end) in ms. */
public class MediaClip implements Serializable {
    private String mediaPath;
    private long start;
    private long end;

    public MediaClip() {
    }

    public MediaClip(String mediaPath, long start, long end) {
        this.mediaPath = mediaPath;
        this.start = start;
        this.end = end;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Length is end minus start: a clip from 2000 to 5000 ms lasts 3000 ms.
     */
    public long getDuration() {
        return end - start;
    }
}
