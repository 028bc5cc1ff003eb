/*
 * Wraps one int position that is private and has no setter after construction.
 */
package com.talvetra.honeyapp.clip;

public class ItemPositionEvent extends BaseEvent {

    private int position;

    public ItemPositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

}
