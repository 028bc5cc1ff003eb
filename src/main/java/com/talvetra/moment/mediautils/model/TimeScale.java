package com.talvetra.moment.mediautils.model;

import java.io.Serializable;

/** A span [start, end) of the output timeline in ms played at speed (2 = twice as fast). */
public class TimeScale implements Serializable {
    private long start;
    private long end;
    private float speed;

    public TimeScale() {
    }

    public TimeScale(long start, long end, float speed) {
        this.start = start;
        this.end = end;
        this.speed = speed;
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

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
