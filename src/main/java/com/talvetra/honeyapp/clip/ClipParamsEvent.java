/*
 * Holds a type from the three constants, set at construction, plus an index, an enter index and
 * arrays of speeds, cut start times and cut durations filled in later through setters.
 */
package com.talvetra.honeyapp.clip;

public class ClipParamsEvent extends CancelEvent {

    public final static int TYPE_FIRST = 0;
    public final static int TYPE_SECOND = 1;
    public final static int TYPE_THIRD = 2;

    public int type;

    public ClipParamsEvent(int type) {
        this.type = type;
    }

    int index;
    /**
     * The arrays are stored and returned by reference, so a receiver that edits them changes the
     * sender's arrays too; each stays null until its setter runs.
     */
    float[] speed;
    long[] cutStart;
    long[] cutDuration;
    int enterIndex;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float[] getSpeed() {
        return speed;
    }

    public void setSpeed(float[] speed) {
        this.speed = speed;
    }

    public long[] getCutStart() {
        return cutStart;
    }

    public void setCutStart(long[] cutStart) {
        this.cutStart = cutStart;
    }

    public long[] getCutDuration() {
        return cutDuration;
    }

    public void setCutDuration(long[] cutDuration) {
        this.cutDuration = cutDuration;
    }

    public int getEnterIndex() {
        return enterIndex;
    }

    public void setEnterIndex(int enterIndex) {
        this.enterIndex = enterIndex;
    }
}
