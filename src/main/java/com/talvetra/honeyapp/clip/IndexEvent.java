/*
 * Wraps one int index, fixed at construction since the field is private.
 */
package com.talvetra.honeyapp.clip;

public class IndexEvent extends BaseEvent {

    private int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
