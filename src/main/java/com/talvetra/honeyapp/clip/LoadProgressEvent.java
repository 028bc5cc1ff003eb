package com.talvetra.honeyapp.clip;

/**
 * Posted while bundled resources are copied out of the assets: 3 and 4 when the sticker and AR
 * packages are in place, 2 when all are done, 1 when the filter list has been reloaded.
 */
public class LoadProgressEvent extends BaseEvent {

    private int type;

    public LoadProgressEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
