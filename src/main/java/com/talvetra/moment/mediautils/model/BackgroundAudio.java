/*
 * A plain serializable holder of one background music track, read and written through its getters
 * and setters; AudioEffect keeps these in its backgrounds list.
 */
package com.talvetra.moment.mediautils.model;

import java.io.Serializable;

/** Background music: a file, the span [start, end) in ms to play, its volume ratio, and looping. */
public class BackgroundAudio implements Serializable {
    private String path;
    private long start;
    private long end;
    /**
     * A track made with the no-argument constructor keeps a volume ratio of 1 until setRatio
     * changes it.
     */
    private float ratio = 1f;
    private boolean cycle;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }
}
